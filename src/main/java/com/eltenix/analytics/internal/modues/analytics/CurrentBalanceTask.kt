/*
 * Wraps a resource balance map in a ResourceBalanceEvent, validates it and sends it to the
 * facade's event sink. It does not send if the SDK is not initialized or the "cb" key is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ResourceBalanceEvent
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class CurrentBalanceTask(
    private val facade: EventFacade,
    private val balances: Map<String, Long>,
) : () -> Unit {

    override fun invoke() {
        val sink = facade.eventSink
        // Without a sink nothing is validated or sent; only an error is logged.
        if (sink == null) {
            facade.logNotInitialized("currentBalance")
            return
        }

        // The exclusion check runs even when validation rejects the data.
        ValidatorRules.validateCurrentBalance(ResourceBalanceEvent(balances))
            .takeUnless { Validator.isExcluded("cb", null) }
            ?.also(sink::sendCurrentBalance)
    }
}
