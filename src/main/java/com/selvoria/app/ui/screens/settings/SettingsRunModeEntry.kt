/*
 * Adds a run-mode section to a settings column that shows the current AppMode and lets the user
 * toggle it. The label, description and switch all read appMode.value, so a change to that State
 * recomposes them together. The switch only asks the view model to change mode and never writes
 * the State itself. When the mode is LOCAL, an extra full-width button leads to the
 * "local_ai_models" route.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.ui.components.SectionHeader

@Composable
fun ColumnScope.SettingsRunModeEntry(
    onNavigate: (String) -> Unit,
    model: SettingsViewModel,
    appMode: State<AppMode>
) {
    SectionHeader(stringResource(R.string.settings_run_mode))
    Spacer(Modifier.height(12.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column the width left over after the Switch, which keeps the
        // switch at the row's end.
        Column(Modifier.weight(1f)) {
            Text(
                text = if (appMode.value == AppMode.LOCAL) stringResource(R.string.settings_local_mode) else stringResource(R.string.settings_server_mode),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = if (appMode.value == AppMode.LOCAL) stringResource(R.string.settings_local_mode_desc) else stringResource(R.string.settings_server_mode_desc),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Checked means LOCAL; any other mode, not only SERVER, shows the switch off along with
        // the server texts.
        Switch(
            checked = appMode.value == AppMode.LOCAL,
            onCheckedChange = remember(model) { { isChecked: Boolean ->
                val newMode = if (isChecked) AppMode.LOCAL else AppMode.SERVER
                model.switchMode(newMode)
            } }
        )
    }
    // Local mode: show local AI manage button
    if (appMode.value == AppMode.LOCAL) {
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = remember(onNavigate) { { onNavigate("local_ai_models") } },
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(R.string.settings_local_ai_manage)) }
    }
}
