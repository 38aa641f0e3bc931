/*
 * Shows the saved settings as editable JSON text and hands the edited text to the view model on
 * save. The view model's json flow is the source of truth, and the local text buffer is keyed to
 * it. After a successful save the view model reloads, so the field is replaced with the stored,
 * re-serialized JSON. When parsing fails, json does not change, so the user's edits stay in the
 * field and an error banner appears above it.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.SectionHeader

/** 系统设置：设置项的 JSON，编辑后保存即写回偏好。 */
@Composable
fun SystemSettingsScreen(onBack: () -> Unit) {
    val vm: SystemSettingsViewModel = viewModel()
    val saved = vm.json.collectAsState().value
    // Keyed on saved: edits survive recomposition, but whenever the view model publishes new JSON
    // (for example after save calls load), the buffer is reset to that text.
    val text = remember(saved) { mutableStateOf(saved) }
    val error = vm.error.collectAsState().value
    SettingsScaffold(stringResource(R.string.system_title), onBack) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The banner shows the parse error set by save; dismissing it clears the error in the
            // view model.
            error?.let { ErrorBanner(it, onDismiss = vm::clearError) }
            SectionHeader(stringResource(R.string.system_settings_json), subtitle = stringResource(R.string.system_edit_hint))
            OutlinedTextField(
                value = text.value, onValueChange = { text.value = it }, modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontFamily = FontFamily.Monospace), minLines = 8,
            )
            // Sends the raw buffer as typed. Validation and parsing happen only in save.
            Button(onClick = { vm.save(text.value) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.system_save_settings)) }
        }
    }
}
