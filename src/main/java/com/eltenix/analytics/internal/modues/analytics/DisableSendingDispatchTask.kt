/*
 * On the incoming queue, turns sending off and then asks the sender to send buffered events.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

class DisableSendingDispatchTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            module.setSendingEnabled(false)
            module.sender.sendBufferedEvents()
        }
    }
}
