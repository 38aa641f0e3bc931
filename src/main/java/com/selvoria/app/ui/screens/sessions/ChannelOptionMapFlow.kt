/*
 * Wraps a session-list flow so that collecting it collects the source through
 * ChannelOptionMapCollector, producing channel options lazily on each collection.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelOptionMapFlow(
    private val flow: Flow<List<Session>>
) : Flow<List<ChannelOption>> {
    override suspend fun collect(collector: FlowCollector<List<ChannelOption>>) {
        flow.collect(ChannelOptionMapCollector(collector))
    }
}
