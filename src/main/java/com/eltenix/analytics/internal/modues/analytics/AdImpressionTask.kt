/*
 * Validates one ad impression and passes it to the facade's event sink. If the SDK is not
 * initialized it logs an error instead, and it drops the impression if the "adrv" key is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class AdImpressionTask(
    private val facade: EventFacade,
    private val network: String,
    private val revenue: Double,
    private val currency: String,
    private val placement: String,
) : () -> Unit {

    override fun invoke() {
        val sink = facade.eventSink
        if (sink == null) {
            facade.logNotInitialized("adImpression")
            return
        }

        // A null validation result skips both the exclusion check and the send.
        ValidatorRules.validateAdImpression(network, revenue, currency, placement)
            ?.takeUnless { Validator.isExcluded("adrv", null) }?.also {
                sink.sendAdImpression(it)
            }
    }
}
