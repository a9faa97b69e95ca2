/*
 * Declares what the tasks and facade in this package call on the initialized SDK: sending events,
 * starting and stopping activity, and registering callbacks and settings. The facade holds an
 * implementation in its nullable eventSink. Tasks call it only after checking that this field is
 * not null.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.ResourceBalanceEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

/**
 * The surface the incoming tasks ([LevelUpTask], [CurrencyPaymentTask], [EventFacade], ...) need
 * from the SDK once it has been initialized.
 */
interface EventSink {
    // --- getters / event dispatch ---
    fun getSessionState(): Int
    /**
     * Receives the balance after CurrentBalanceTask has validated it.
     */
    fun sendCurrentBalance(balances: ResourceBalanceEvent)
    /**
     * LevelUpTask passes the level it was constructed with, together with the validated balance.
     */
    fun sendLevelUp(currentLevel: Int, balance: ResourceBalanceEvent)
    fun sendProgressionStart(name: String, parameters: DTDStartProgressionEventParameters)
    fun sendProgressionFinish(name: String, parameters: DTDFinishProgressionEventParameters)
    fun sendEvent(name: String)
    fun sendAccrual(name: String, amount: Long, currencyName: String, accrualType: DTDAccrualType)
    /**
     * CurrencyPaymentTask passes the validated payment along with the same type that chose its
     * validation name and exclusion key.
     */
    fun sendCurrencyPayment(payment: PaymentData, paymentType: PaymentType)
    /**
     * EventFacade passes the id, type and resources from the validated result, but the amount
     * comes straight from its caller, widened to Long.
     */
    fun sendVirtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Long, resources: ResourceBalanceEvent)
    fun setLevel(level: Int)
    fun sendUserId(userId: String)
    fun sendSocialNetworkPost(data: SocialNetworkPostData)
    /**
     * AdImpressionTask calls this with validated data once its exclusion check passes.
     */
    fun sendAdImpression(data: ValidateAdImpressionData)
    fun sendReferralProperties(properties: Map<DTDReferralProperty, String>)
    fun sendCustomProperties(moduleName: String, values: Map<String, Any>)
    fun sendJsonEvents(jsonEvents: List<JSONObject>)
    /**
     * Reached through EventFacade.sendBufferedEvents, which runs on the incoming queue.
     */
    fun sendBufferedEvents()

    // --- activity start/stop ---
    fun startActivity()
    fun stopActivity()

    // --- callbacks and settings ---
    fun setBooleanCallback(callback: (Boolean) -> Unit)
    fun setIntCallback(callback: (Int) -> Unit)
    fun setStringCallback(callback: (String) -> Unit)
    fun setSessionCallback(callback: (String) -> Unit)
    fun setReferrerCallback(callback: (String) -> Unit)
    fun setStatus(status: Int)
    fun setTokenCallback(callback: (String) -> Unit)
    fun setFlagCallback(callback: (Boolean) -> Unit)
    fun setStringProperty(propertyName: String, propertyValue: String)
    fun setSendingEnabled(enabled: Boolean)
}
