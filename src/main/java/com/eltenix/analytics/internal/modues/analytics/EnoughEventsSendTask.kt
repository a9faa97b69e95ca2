/*
 * Logs that enough events have built up, then asks the sender to send the buffered ones.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.logger.Logger

class EnoughEventsSendTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        Logger.debug("There are enough events for dispatching")
        module.sender.sendBufferedEvents()
    }
}
