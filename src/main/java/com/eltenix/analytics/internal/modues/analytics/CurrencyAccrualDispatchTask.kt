/*
 * On each timer tick, puts a debug log and the module's currency accrual step on the incoming
 * queue.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

class CurrencyAccrualDispatchTask(private val module: AnalyticsModule) : () -> Unit {
    override fun invoke() {
        QueueManager.runIncoming {
            Logger.debug("Currency accrual timer tick")
            module.tickCurrencyAccrual()
        }
    }
}
