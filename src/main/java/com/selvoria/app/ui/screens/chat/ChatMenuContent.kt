/*
 * Builds the entries of the chat overflow dropdown as a ColumnScope extension `invoke`, so it can
 * be called from inside the menu's content lambda. No entry opens anything itself. Each one only
 * sets one of the caller-supplied MutableState flags or calls a navigation callback, and acting on
 * those is left to whoever holds them. Which entries appear depends on the current session's mode,
 * its archive id and the local-mode preference.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.Session

// Overflow menu entries; every entry closes the menu before acting.
internal class ChatMenuContent(
    private val sessionState: State<Session?>,
    private val onOpenSessionDetail: (String) -> Unit,
    private val onOpenStoryGraph: (String) -> Unit,
    private val showSandboxTerminal: MutableState<Boolean>,
    private val menuExpanded: MutableState<Boolean>,
    private val showRestoreArchiveDialog: MutableState<Boolean>,
    private val showArchiveViewer: MutableState<Boolean>,
    private val showClearConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // If the session is not loaded, its id is null, so the entry only closes the menu without
        // navigating; the story graph entry below behaves the same way.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.chat_manage_session)) },
            onClick = {
                menuExpanded.value = false
                sessionState.value?.id?.let(onOpenSessionDetail)
            },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.chat_story_graph)) },
            onClick = {
                menuExpanded.value = false
                sessionState.value?.id?.let(onOpenStoryGraph)
            },
        )
        // The sandbox terminal is only offered for agent sessions running in local mode.
        if (sessionState.value?.sessionMode.equals("agent", ignoreCase = true) && ServiceContainer.prefs.isLocalMode) {
            // Reached only when sessionMode equals "agent" ignoring case, so "Agent" also
            // qualifies, unlike the header's case-sensitive group check; a null mode fails the
            // comparison.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.chat_sandbox_terminal)) },
                leadingIcon = { Icon(Icons.Outlined.Terminal, contentDescription = null) },
                onClick = {
                    menuExpanded.value = false
                    showSandboxTerminal.value = true
                },
            )
        }
        // isNullOrBlank on the safe-call chain treats a missing session, a null archive id and a
        // whitespace-only id alike, so both archive entries appear only for a non-blank
        // archiveSessionId.
        if (!sessionState.value?.archiveSessionId.isNullOrBlank()) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.chat_extract_archive)) },
                onClick = {
                    menuExpanded.value = false
                    showRestoreArchiveDialog.value = true
                },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.chat_view_archive)) },
                onClick = {
                    menuExpanded.value = false
                    showArchiveViewer.value = true
                },
            )
        }
        // Clearing only raises a confirmation flag rather than acting directly, and this entry is
        // shown whatever the session state.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.chat_clear)) },
            onClick = {
                menuExpanded.value = false
                showClearConfirm.value = true
            },
        )
    }
}
