/*
 * Validates a real-currency or subscription payment and sends it to the facade's event sink
 * together with its type. The payment type chooses three things: the method name logged when the
 * SDK is not initialized, the event name given to validation, and the exclusion key, which is
 * "sbs" or "rp".
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class CurrencyPaymentTask(
    private val facade: EventFacade,
    private val paymentType: PaymentType,
    private val currency: String,
    private val amount: Double,
    private val transactionId: String,
    private val receipt: String,
) : () -> Unit {

    override fun invoke() {
        val sink = facade.eventSink
        if (sink == null) {
            // Each type logs under its own method name, so the error names the API the caller
            // used.
            when (paymentType) {
                PaymentType.Subscription -> facade.logNotInitialized("subscriptionPayment")
                PaymentType.Currency -> facade.logNotInitialized("realCurrencyPayment")
            }
            return
        }

        // Both branches share the same flow and differ only in the validation name, the exclusion
        // key and the type passed to the sink.
        when (paymentType) {
            PaymentType.Subscription -> {
                ValidatorRules.validateCurrencyPayment(
                    "SubscriptionPayment",
                    currency,
                    amount,
                    transactionId,
                    receipt
                )?.takeUnless { Validator.isExcluded("sbs", null) }?.also {
                    // Sent only when validation returns data and this type's key is not excluded.
                    sink.sendCurrencyPayment(it, PaymentType.Subscription)
                }
            }

            PaymentType.Currency -> {
                ValidatorRules.validateCurrencyPayment(
                    "RealCurrencyPayment",
                    currency,
                    amount,
                    transactionId,
                    receipt
                )?.takeUnless { Validator.isExcluded("rp", null) }?.also {
                    sink.sendCurrencyPayment(it, PaymentType.Currency)
                }
            }
        }
    }
}
