/*
 * Turns sending on, then asks the sender to send any buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

class EnableSendingTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        module.setSendingEnabled(true)
        module.sender.sendBufferedEvents()
    }
}
