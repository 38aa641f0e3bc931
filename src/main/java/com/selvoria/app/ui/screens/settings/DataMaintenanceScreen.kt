package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.SectionHeader
import java.util.Locale

/** 数据维护页；内容见 [DataMaintenanceScreenBody]，清除全部数据前先确认。 */
@Composable
fun DataMaintenanceScreen(onBack: () -> Unit) {
    val vm: DataMaintenanceViewModel = viewModel()
    val context = LocalContext.current
    val showClearDataDialog = remember { mutableStateOf(false) }
    val showCacheFiles = remember { mutableStateOf(false) }
    val appMode = vm.appMode.collectAsState()
    val error = vm.error.collectAsState()
    val storageInfo = vm.storageInfo.collectAsState()
    val exportResult = vm.exportResult.collectAsState()
    val loading = vm.loading.collectAsState()
    SettingsScaffold(stringResource(R.string.maintenance_title), onBack) { padding ->
        DataMaintenanceScreenBody(
            appMode, error, vm, storageInfo, context, showClearDataDialog, showCacheFiles, exportResult, loading,
        )(padding)
    }
    if (showClearDataDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearDataDialog.value = false },
            title = { Text(stringResource(R.string.maintenance_confirm_clear_title)) },
            text = { Text(stringResource(R.string.maintenance_confirm_clear_msg)) },
            confirmButton = {
                TextButton(onClick = { showClearDataDialog.value = false; vm.clearAllData() }) {
                    Text(stringResource(R.string.maintenance_confirm_clear), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { showClearDataDialog.value = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

/** 存储占用与数据库文件。 */
@Composable
internal fun ColumnScope.StorageInfoCard(storageInfo: State<StorageInfo?>) {
    SectionHeader(stringResource(R.string.maintenance_storage_usage), subtitle = stringResource(R.string.maintenance_storage_subtitle))
    Spacer(Modifier.height(8.dp))
    val info = storageInfo.value ?: return
    Text(stringResource(R.string.maintenance_cache_size, info.getCacheSizeText()))
    Text(stringResource(R.string.maintenance_db_size, info.getDbSizeText()))
    Text(stringResource(R.string.maintenance_total_size, info.getTotalSizeText()))
    val db = LocalContext.current.getDatabasePath(ServiceContainer.prefs.dbProfile)
    Text(
        if (db.exists()) stringResource(R.string.maintenance_folder, db.absolutePath) else stringResource(R.string.maintenance_no_db_file),
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** 刷新与清理缓存。 */
@Composable
internal fun ColumnScope.DataActionsCard(vm: DataMaintenanceViewModel, context: Context) {
    SectionHeader(stringResource(R.string.maintenance_clear_cache_title), subtitle = stringResource(R.string.maintenance_clear_cache_subtitle))
    Spacer(Modifier.height(8.dp))
    Text(stringResource(R.string.maintenance_cache_desc_local), style = MaterialTheme.typography.bodySmall)
    Spacer(Modifier.height(8.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = vm::refresh) { Text(stringResource(R.string.maintenance_refresh)) }
        Button(onClick = vm::clearCache) { Text(stringResource(R.string.maintenance_clear_cache_desc)) }
    }
}

/** 清除全部数据（按钮只打开确认框）。 */
@Composable
internal fun ColumnScope.ClearDataCard(showClearDataDialog: MutableState<Boolean>) {
    SectionHeader(stringResource(R.string.maintenance_clear_all_title), subtitle = stringResource(R.string.maintenance_clear_all_subtitle))
    Spacer(Modifier.height(8.dp))
    Text(stringResource(R.string.maintenance_clear_all_warning), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    Spacer(Modifier.height(8.dp))
    Button(
        onClick = { showClearDataDialog.value = true }, modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
    ) { Text(stringResource(R.string.maintenance_clear_all_title)) }
}

/** 缓存文件列表，展开时逐个列出名称与大小。 */
@Composable
internal fun ColumnScope.CacheFilesCard(showCacheFiles: MutableState<Boolean>) {
    val context = LocalContext.current
    val files = remember(showCacheFiles.value) { context.cacheDir.walkTopDown().filter { it.isFile }.toList() }
    SectionHeader(stringResource(R.string.maintenance_cache_files), subtitle = stringResource(R.string.maintenance_cache_files_count, files.size))
    TextButton(onClick = { showCacheFiles.value = !showCacheFiles.value }) {
        Text(stringResource(R.string.maintenance_cache_files_subtitle))
    }
    if (!showCacheFiles.value) return
    if (files.isEmpty()) Text(stringResource(R.string.maintenance_cache_empty))
    files.take(200).forEach { f ->
        Text(
            stringResource(R.string.maintenance_cache_files_detail, f.relativeTo(context.cacheDir).path, formatFileSize(f.length())),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// 服务器模式：本机占用与清理同本地模式，另有远端数据导出。
@Composable
internal fun ColumnScope.RemoteStorageInfoCard(storageInfo: State<StorageInfo?>) = StorageInfoCard(storageInfo)

@Composable
internal fun ColumnScope.RemoteDataActionsCard(vm: DataMaintenanceViewModel, context: Context) = DataActionsCard(vm, context)

@Composable
internal fun ColumnScope.RemoteClearDataCard(showClearDataDialog: MutableState<Boolean>) = ClearDataCard(showClearDataDialog)

@Composable
internal fun ColumnScope.RemoteCacheFilesCard(showCacheFiles: MutableState<Boolean>) = CacheFilesCard(showCacheFiles)

@Composable
internal fun ColumnScope.RemoteExportCard(vm: DataMaintenanceViewModel, context: Context, exportResult: State<String?>) {
    SectionHeader(stringResource(R.string.maintenance_export_title), subtitle = stringResource(R.string.maintenance_export_subtitle))
    Spacer(Modifier.height(8.dp))
    Text(stringResource(R.string.maintenance_export_desc), style = MaterialTheme.typography.bodySmall)
    Button(onClick = vm::exportRemote, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.maintenance_export_button)) }
    exportResult.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary) }
}

/** 字节数的可读形式：B、KB、MB、GB。 */
fun formatFileSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB")
    var v = bytes / 1024.0
    var i = 0
    while (v >= 1024 && i < units.lastIndex) { v /= 1024; i++ }
    return String.format(Locale.US, "%.1f %s", v, units[i])
}
