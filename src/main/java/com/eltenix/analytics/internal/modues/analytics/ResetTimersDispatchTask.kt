/*
 * On the incoming queue, resets the request and alive timers. It does this only while tracking is
 * available and the session is active; otherwise it does nothing.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

class ResetTimersDispatchTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            if (module.settings.trackingAvailable && module.session.isActive()) {
                module.timers.resetRequestTimer()
                module.timers.resetAliveTimer()
            }
        }
    }
}
