/*
 * On the incoming queue, sends the current session id as a flash SessionIdEvent unless the "al"
 * key is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.SessionIdEvent
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator

class SessionEventDispatchTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            if (!Validator.isExcluded("al", null)) {
                // Skips sending when getSessionId returns null; otherwise the id is converted to
                // Long for the event.
                module.session.getSessionId()?.let { sessionId ->
                    module.sender.sendFlashEvent(SessionIdEvent(sessionId.toLong()))
                }
            }
        }
    }
}
