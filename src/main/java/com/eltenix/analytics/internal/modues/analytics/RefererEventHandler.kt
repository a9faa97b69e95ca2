/*
 * Queues a RefererEvent that carries only the given source string. It then triggers a send of
 * buffered events and records in settings that the referrer was sent.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.events.RefererEvent

class RefererEventHandler(private val module: AnalyticsModule) : (String) -> Unit {
    override fun invoke(encryptedSource: String) {
        val referer = RefererEvent(null, null, encryptedSource, null, null, null, null)
        module.eventQueue.addEvent(referer)
        module.sender.sendBufferedEvents()
        module.settings.setRefererSent(true)
    }
}
