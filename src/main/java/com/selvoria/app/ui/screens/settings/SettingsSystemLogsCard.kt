/*
 * Draws the system-logs section of the server-mode settings page into a caller's ColumnScope: a
 * header, a row that asks SettingsViewModel to fetch recent backend logs, and a dialog that lists
 * them. The dialog is driven by viewModel.systemLogs. A null value hides it. Any list, even an
 * empty one, shows it. Dismissing or pressing close calls closeSystemLogs, which sets the value
 * back to null.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/** 设置主页卡片（服务器模式）：查看后端最近的系统日志。 */
internal class SettingsSystemLogsCard(private val viewModel: SettingsViewModel) {
    /**
     * Called with the enclosing column's scope; with(scope) lets the body use ColumnScope members.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SectionHeader(stringResource(R.string.settings_system_logs))
        Spacer(Modifier.height(8.dp))
        // A tap only starts the fetch; the dialog appears later, once the result makes systemLogs
        // non-null.
        AboutRow(Icons.AutoMirrored.Filled.ListAlt, MaterialTheme.colorScheme.secondary, stringResource(R.string.settings_view_recent_logs), "") {
            viewModel.loadSystemLogs()
        }
        // Returning from with here skips only the dialog, after the header and row are already
        // drawn. An empty list does not return, so it reaches the no-logs text.
        val logs = viewModel.systemLogs.collectAsState().value ?: return@with
        AlertDialog(
            onDismissRequest = viewModel::closeSystemLogs,
            title = { Text(stringResource(R.string.settings_logs_view)) },
            text = {
                if (logs.isEmpty()) Text(stringResource(R.string.settings_no_logs))
                else LazyColumn(Modifier.heightIn(max = 400.dp)) {
                    items(logs) { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::closeSystemLogs) { Text(stringResource(R.string.common_close)) } },
        )
    }
}
