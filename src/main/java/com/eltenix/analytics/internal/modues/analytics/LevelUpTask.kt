/*
 * Validates a level-up with its resource balances and sends it, with the level, to the facade's
 * event sink. It does not send if the SDK is not initialized or the "lu" key is excluded.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.ResourceBalanceEvent
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

class LevelUpTask(
    private val facade: EventFacade,
    private val level: Int,
    private val resources: Map<String, Long>,
) : () -> Unit {

    override fun invoke() {
        val sink = facade.eventSink
        if (sink == null) {
            facade.logNotInitialized("levelUp")
            return
        }

        // The exclusion check runs even when validation rejects the data.
        ValidatorRules.validateLevelUp(
            level,
            ResourceBalanceEvent(resources)
        ).takeUnless { Validator.isExcluded("lu", null) }?.also {
            // The level sent is the constructor argument, not a value taken from the validated
            // result.
            sink.sendLevelUp(level, it)
        }
    }
}
