/*
 * Shows one card per feature switch from FeatureSwitchesViewModel. Each switch follows only the
 * stored state: flipping it calls toggle, which saves the preference and rebuilds the whole list,
 * so the card redraws from what was written. The refresh action reloads the list to pick up
 * changes made elsewhere.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.SectionHeader

/** 功能开关列表：每行是功能说明、键名、当前状态与开关。 */
@Composable
fun FeatureSwitchesScreen(onBack: () -> Unit) {
    val vm: FeatureSwitchesViewModel = viewModel()
    val switches = vm.switches.collectAsState().value
    SettingsScaffold(
        stringResource(R.string.feature_title), onBack,
        actions = { IconButton(onClick = vm::load) { Icon(Icons.Filled.Refresh, stringResource(R.string.feature_refresh)) } },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header is the first lazy item, so it scrolls away with the list.
            item { SectionHeader(stringResource(R.string.feature_title), subtitle = stringResource(R.string.feature_subtitle)) }
            // Keyed by feature name, so each card keeps its identity when the list is rebuilt
            // after a toggle.
            items(switches, key = { it.name }) { item ->
                GlassCard(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(item.description, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                            // The second line pairs the preference key with the on or off label,
                            // for example the tts key followed by the on string.
                            Text(
                                item.name + " · " + stringResource(if (item.state) R.string.feature_switch_on else R.string.feature_switch_off),
                                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The Switch holds no state of its own and keeps showing the old value
                        // until load publishes the new list.
                        Switch(checked = item.state, onCheckedChange = { vm.toggle(item.name, it) })
                    }
                }
            }
        }
    }
}
