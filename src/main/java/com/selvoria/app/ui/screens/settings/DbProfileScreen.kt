/*
 * Lists the database profiles and lets the user switch, delete, import or export them, while all
 * file work goes to DbProfileViewModel. The screen keeps two pieces of local state: the Uri picked
 * for import and the profile name waiting for delete confirmation. When either is non-null, its
 * dialog shows, and every dialog button clears it before calling the view model.
 */
package com.selvoria.app.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.SectionHeader

/** 数据库档案：当前库、已有档案（切换 / 删除）、导入文件与导出当前库。 */
@Composable
fun DbProfileScreen(onNavigateBack: () -> Unit) {
    val vm: DbProfileViewModel = viewModel()
    // Collected once here and reused to label the active row and to hide its switch and delete
    // buttons.
    val current = vm.current.collectAsState().value
    var importUri by remember { mutableStateOf<Uri?>(null) }
    var deleteTarget by remember { mutableStateOf<String?>(null) }
    // The picker returns null when the user backs out, so importUri stays null and no dialog
    // opens.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { importUri = it }
    SettingsScaffold(
        stringResource(R.string.dbprofile_title), onNavigateBack,
        actions = { IconButton(onClick = vm::load) { Icon(Icons.Filled.Refresh, stringResource(R.string.dbprofile_refresh)) } },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Errors from every view model action show here, and dismissing the banner calls
            // clearError.
            vm.error.collectAsState().value?.let { ErrorBanner(it, onDismiss = vm::clearError) }
            Text(stringResource(R.string.dbprofile_tip), style = MaterialTheme.typography.bodySmall)
            GlassCard(Modifier.fillMaxWidth()) {
                SectionHeader(stringResource(R.string.dbprofile_current_db), subtitle = current)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Any MIME type is accepted, because importFile checks the SQLite header
                    // itself and rejects other files.
                    OutlinedButton(onClick = { pick.launch(arrayOf("*/*")) }) { Text(stringResource(R.string.dbprofile_import_file_button)) }
                    OutlinedButton(onClick = vm::exportCurrent) { Text(stringResource(R.string.dbprofile_export_to_downloads)) }
                }
            }
            GlassCard(Modifier.fillMaxWidth()) {
                SectionHeader(stringResource(R.string.dbprofile_saved_list))
                // Names still carry the .db suffix here. It is stripped only for display, and
                // switchTo and delete receive the full name.
                vm.profiles.collectAsState().value.forEach { name ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(name.removeSuffix(".db"))
                            if (name == current) {
                                Text(stringResource(R.string.dbprofile_current_active), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                            }
                        }
                        // The current profile gets no actions, so the UI never offers a switch to
                        // itself. The view model's delete still refuses the current profile and
                        // the default one on its own.
                        if (name != current) {
                            TextButton(onClick = { vm.switchTo(name) }) { Text(stringResource(R.string.dbprofile_switch_to)) }
                            TextButton(onClick = { deleteTarget = name }) { Text(stringResource(R.string.common_delete)) }
                        }
                    }
                }
            }
        }
    }
    importUri?.let { uri ->
        var displayName by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { importUri = null },
            title = { Text(stringResource(R.string.dbprofile_import_file_dialog_title)) },
            text = {
                Column {
                    Text(stringResource(R.string.dbprofile_import_file_tip), style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(
                        value = displayName, onValueChange = { displayName = it }, singleLine = true,
                        label = { Text(stringResource(R.string.dbprofile_input_display_name)) },
                        placeholder = { Text(stringResource(R.string.dbprofile_display_name_placeholder)) },
                    )
                }
            },
            confirmButton = { TextButton(onClick = { importUri = null; vm.importFile(uri, displayName) }) { Text(stringResource(R.string.dbprofile_start_import)) } },
            dismissButton = { TextButton(onClick = { importUri = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // Nothing is deleted until the confirm button is pressed, and dismissing only clears
    // deleteTarget.
    deleteTarget?.let { name ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text(stringResource(R.string.dbprofile_delete_title)) },
            text = { Text(stringResource(R.string.dbprofile_delete_msg, name.removeSuffix(".db"))) },
            confirmButton = { TextButton(onClick = { deleteTarget = null; vm.delete(name) }) { Text(stringResource(R.string.common_delete)) } },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}
