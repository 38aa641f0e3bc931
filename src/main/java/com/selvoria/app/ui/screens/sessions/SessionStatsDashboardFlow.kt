/*
 * Builds dashboard data from nine upstream flows and rebuilds it each time any of them emits.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class SessionStatsDashboardFlow(
    private val flows: Array<Flow<Any?>>,
) : Flow<SessionStatsDashboardData> {
    override suspend fun collect(collector: FlowCollector<SessionStatsDashboardData>) {
        // combine emits nothing until every flow has emitted at least once, then reruns on each
        // change. Values are read by position, so the array must hold exactly these nine flows in
        // index order 0 to 8. A value of the wrong type fails at its cast, including null for
        // either Int.
        combine(*flows) { values ->
            buildSessionStatsDashboardData(
                sessions = values[0] as List<Session>,
                stats = values[1] as TokenStats?,
                rankings = values[2] as TokenRankings?,
                presets = values[3] as List<CharacterPreset>,
                remoteRuntimeDashboardStatus = values[4] as DashboardWebDavStatus?,
                recentMcpActivityEntries = values[5] as List<DashboardLogEntry>,
                totalMcpCallCount = values[6] as Int,
                currentStorageLogCount = values[7] as Int,
                currentStorageLogReadError = values[8] as String,
            )
        }.collect(collector)
    }
}
