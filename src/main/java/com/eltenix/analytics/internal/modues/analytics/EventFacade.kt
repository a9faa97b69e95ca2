/*
 * The facade's two entry points put work on the incoming queue, and that work checks eventSink
 * first. The payment, balance, level-up and ad tasks read the same field and reuse
 * logNotInitialized, so a single assignment of eventSink makes them all active.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ResourceBalanceEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

/**
 * Forwards the incoming API calls into [eventSink] on the incoming queue if the SDK has already
 * been initialized; logs an error otherwise.
 */
class EventFacade {

    /**
     * Each queued call reads this into a local first, so one task uses one sink value throughout.
     */
    var eventSink: EventSink? = null

    val callback = FacadeCallback(this)

    fun sendVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Int,
        resources: Map<String, Int>,
    ) = QueueManager.runIncoming {
        val sink = eventSink
        if (sink == null) {
            logNotInitialized("virtualCurrencyPayment")
            return@runIncoming
        }

        // Values widen from Int to Long because ResourceBalanceEvent holds Long balances.
        val mappedResources = resources.mapValues { it.value.toLong() }
        val validated = ValidatorRules.validateVirtualCurrencyPayment(
            purchaseId,
            purchaseType,
            amount.toLong(),
            ResourceBalanceEvent(mappedResources.toMap())
        )
        // Exclusion is checked against the purchaseId as well as the "vp" key.
        validated?.takeUnless { Validator.isExcluded("vp", purchaseId) }
            ?.also {
                // The id, type and bounded resources come from the validated result. The amount is
                // the caller's own value, widened to Long.
                sink.sendVirtualCurrencyPayment(
                    purchaseId = it.purchaseId,
                    purchaseType = it.purchaseType,
                    amount = amount.toLong(),
                    resources = it.boundedResources
                )
            }
    }

    fun sendBufferedEvents() = QueueManager.runIncoming {
        val sink = eventSink
        if (sink == null) {
            logNotInitialized("sendBufferedEvents")
            return@runIncoming
        }
        sink.sendBufferedEvents()
    }

    fun logNotInitialized(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!", null)
    }
}
