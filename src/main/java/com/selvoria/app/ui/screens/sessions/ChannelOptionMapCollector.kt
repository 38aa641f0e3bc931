/*
 * Adapts each emitted session list into a list of channel options and forwards it downstream, one
 * output emission per input emission.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session
import kotlinx.coroutines.flow.FlowCollector

// Turns the session list into one option per distinct, non-blank channel type, sorted by type.
internal class ChannelOptionMapCollector(
    private val collector: FlowCollector<List<ChannelOption>>
) : FlowCollector<List<Session>> {
    override suspend fun emit(value: List<Session>) {
        // Normalizes before deduplicating, so ["Web", " web", null, ""] yields one option with
        // value "web" and label "Web"; sorting uses the lowercase value, not the label.
        val options = value
            .mapNotNull { session -> session.type?.lowercase()?.trim()?.takeIf { it.isNotBlank() } }
            .distinct()
            .sorted()
            .map { type ->
                ChannelOption(
                    label = when (type) {
                        "qq" -> "QQ"
                        "cli" -> "CLI"
                        "web" -> "Web"
                        else -> type.replaceFirstChar { c -> c.uppercase() }
                    },
                    value = type
                )
            }
        collector.emit(options)
    }
}
