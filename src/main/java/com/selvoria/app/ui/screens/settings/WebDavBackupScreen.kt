/*
 * Shows the WebDAV backup screen. The config fields are local editable copies, passed with the
 * view model into WebDavBackupColumnContent. Three cards trigger a full backup, an incremental
 * sync and a refresh of the remote backup list. Picking a remote backup only records its name;
 * restore runs after the confirmation dialog. A loading overlay covers the scrolling content while
 * the view model reports loading. The last backup and sync times are read straight from the
 * preferences.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.LoadingOverlay
import com.selvoria.app.ui.components.SectionHeader
import java.text.DateFormat
import java.util.Date

/** WebDAV 备份：配置卡片（[WebDavBackupColumnContent]）、整库备份、增量同步与远端备份列表（可恢复）。 */
@Composable
fun WebDavBackupScreen(onBack: () -> Unit) {
    val vm: WebDavBackupViewModel = viewModel()
    val config = vm.config.collectAsState().value
    // These remember calls have no key, so they are seeded from config once, on first composition.
    // Later changes to vm.config do not overwrite what the user is typing.
    var url by remember { mutableStateOf(config.url) }
    var username by remember { mutableStateOf(config.username) }
    var enabled by remember { mutableStateOf(config.enabled) }
    var password by remember { mutableStateOf(config.password) }
    var encryptionPassword by remember { mutableStateOf(config.encryptionPassword) }
    // Holds the name of the backup waiting for confirmation; null means no dialog is shown.
    var restoreTarget by remember { mutableStateOf<String?>(null) }
    // Read directly from the preferences rather than through a view model flow.
    val prefs = ServiceContainer.prefs
    SettingsScaffold(stringResource(R.string.webdav_title), onBack) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                vm.error.collectAsState().value?.let { ErrorBanner(it, onDismiss = vm::clearError) }
                // The success text from backup, restore or sync stays on screen as plain text,
                // with no dismiss action.
                vm.message.collectAsState().value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                GlassCard(Modifier.fillMaxWidth()) {
                    // 每次组合都用当前输入新建，按钮读到的总是最新的值。
                    WebDavBackupColumnContent(
                        url, { url = it }, username, { username = it }, enabled, { enabled = it },
                        password, { password = it }, encryptionPassword, { encryptionPassword = it },
                        config, vm, vm.testResult.collectAsState().value,
                    )(this)
                }
                GlassCard(Modifier.fillMaxWidth()) {
                    SectionHeader(stringResource(R.string.webdav_backup_upload_title), subtitle = stringResource(R.string.webdav_backup_upload_subtitle))
                    // A timestamp of zero or less shows the "never" text (see lastTime).
                    Text(lastTime(prefs.webDavLastBackupAt, R.string.webdav_last_backup, R.string.webdav_never_backup), style = MaterialTheme.typography.bodySmall)
                    Button(onClick = vm::backup, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.webdav_upload_backup)) }
                }
                GlassCard(Modifier.fillMaxWidth()) {
                    SectionHeader(stringResource(R.string.webdav_incremental_title), subtitle = stringResource(R.string.webdav_incremental_subtitle))
                    Text(stringResource(R.string.webdav_incremental_desc), style = MaterialTheme.typography.bodySmall)
                    Text(lastTime(prefs.webDavLastSyncAt, R.string.webdav_last_sync, R.string.webdav_never_sync), style = MaterialTheme.typography.bodySmall)
                    Button(onClick = vm::syncIncremental, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.webdav_incremental_button)) }
                }
                GlassCard(Modifier.fillMaxWidth()) {
                    SectionHeader(stringResource(R.string.webdav_remote_info_title), subtitle = stringResource(R.string.webdav_remote_info_subtitle))
                    OutlinedButton(onClick = vm::refreshBackups, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.webdav_refresh_info)) }
                    // One row per remote backup, in the order listBackups returned. lastModified
                    // is shown exactly as received.
                    vm.backups.collectAsState().value.forEach { b ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(b.name, style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    stringResource(R.string.webdav_file_size, formatFileSize(b.size)) + "  " +
                                        stringResource(R.string.webdav_last_modified, b.lastModified),
                                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Only marks the target, which opens the dialog; nothing is restored
                            // yet.
                            TextButton(onClick = { restoreTarget = b.name }) { Text(stringResource(R.string.webdav_sync_pull_button)) }
                        }
                    }
                }
            }
            // Declared after the Column inside the Box, so it is drawn above it.
            LoadingOverlay(isVisible = vm.loading.collectAsState().value)
        }
    }
    // The dialog lives outside the scaffold content. Every button clears restoreTarget first so
    // the dialog closes. Confirm then calls restore with the name captured when the dialog opened.
    restoreTarget?.let { name ->
        AlertDialog(
            onDismissRequest = { restoreTarget = null },
            title = { Text(stringResource(R.string.webdav_sync_confirm_title)) },
            text = { Text(stringResource(R.string.webdav_sync_confirm_message, name)) },
            confirmButton = { TextButton(onClick = { restoreTarget = null; vm.restore(name) }) { Text(stringResource(R.string.common_confirm)) } },
            dismissButton = { TextButton(onClick = { restoreTarget = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/**
 * When at is 0 or less, returns the never string. Otherwise it formats the millisecond time with
 * the default locale's date-time format and puts it into label.
 */
@Composable
private fun lastTime(at: Long, label: Int, never: Int): String =
    if (at <= 0) stringResource(never) else stringResource(label, DateFormat.getDateTimeInstance().format(Date(at)))
