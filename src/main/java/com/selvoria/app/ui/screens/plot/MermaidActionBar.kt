/*
 * Connects the bottom action bar to a request for the session's Mermaid text from the view model.
 * The callback stores the text before setting showMermaid, so the text is already there when the
 * display shows.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun MermaidActionBar(
    model: StoryGraphViewModel,
    sessionId: String,
    mermaidText: MutableState<String>,
    showMermaid: MutableState<Boolean>,
) {
    // Keyed on model and sessionId, so the lambda is rebuilt for a new session.
    val onClick: () -> Unit = remember(model, sessionId) {
        {
            model.getMermaid(sessionId) { text ->
                mermaidText.value = text
                showMermaid.value = true
            }
        }
    }
    BottomActionBar(onClick)
}
