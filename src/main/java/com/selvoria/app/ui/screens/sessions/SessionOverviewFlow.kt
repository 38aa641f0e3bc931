/*
 * Turns each session list emitted by the source into one overview through buildSessionOverview and
 * passes it on.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionOverviewFlow(
    private val source: Flow<List<Session>>,
) : Flow<SessionOverview> {
    override suspend fun collect(collector: FlowCollector<SessionOverview>) {
        // The source is collected only while this flow is being collected, once per collector.
        source.collect { sessions ->
            collector.emit(buildSessionOverview(sessions))
        }
    }
}
