/*
 * Puts a call on the incoming queue that records the latest background time through the platform's
 * activity service.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.queue.QueueManager

class BackgroundTimeDispatchTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            module.platform.getActivityService().updateLastBackgroundTime()
        }
    }
}
