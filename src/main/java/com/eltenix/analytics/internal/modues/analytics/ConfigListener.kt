/*
 * Applies each received config on the incoming queue. Settings are updated, inactive users may be
 * removed and the history mark may be reset. The timers are reset every time.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.queue.QueueManager

class ConfigListener(private val module: AnalyticsModule) : (ConfigEntry) -> Unit {
    override fun invoke(config: ConfigEntry) {
        QueueManager.runIncoming {
            // Taken before applyConfig runs, so this decision comes ahead of any settings change
            // the config makes.
            val needsHistoryReset = module.history.isHistoryNeedReset(config)
            module.settings.applyConfig(config)

            if (module.settings.checkIfNeedRemoveUsersData(config)) {
                module.removeUsers(module.users.getInactiveUsers())
            }

            if (needsHistoryReset) {
                module.history.resetHistoryMark()
            }

            module.timers.resetTimers()
        }
    }
}
