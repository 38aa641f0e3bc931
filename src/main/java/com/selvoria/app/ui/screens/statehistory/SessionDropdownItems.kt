package com.selvoria.app.ui.screens.statehistory

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.google.gson.JsonObject
import com.selvoria.app.R

@Composable
internal fun ColumnScope.SessionDropdownItems(
    sessions: State<List<JsonObject>>,
    selectedSession: JsonObject?,
    vm: StateHistoryViewModel,
    dropdownExpanded: MutableState<Boolean>,
) {
    for (session in sessions.value) {
        // Sessions without a "name" field, or with a null one, use the localized unnamed label.
        val name =
            session.get("name")?.takeIf { !it.isJsonNull }?.asString
                ?: stringResource(R.string.state_history_unnamed_session)
        // JsonObject equality compares contents, so any session whose fields match the selection
        // is marked active.
        val isActive = session == selectedSession
        DropdownMenuItem(
            text = { SessionMenuItemLabel(isActive, name) },
            onClick = {
                // Close the menu before switching to the chosen session
                dropdownExpanded.value = false
                vm.select(session)
            },
        )
    }
}
