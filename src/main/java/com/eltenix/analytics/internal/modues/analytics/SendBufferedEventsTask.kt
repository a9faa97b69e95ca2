/*
 * Calls the module's sendBufferedEvents directly, without going through the incoming queue.
 */
package com.eltenix.analytics.internal.modues.analytics

class SendBufferedEventsTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        module.sendBufferedEvents()
    }
}
