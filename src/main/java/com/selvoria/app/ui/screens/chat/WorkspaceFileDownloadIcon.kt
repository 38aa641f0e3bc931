/*
 * Draws the download slot for one workspace file row. The caller passes whether that row's file is
 * being transferred, and the slot shows either a small progress ring or the download arrow. Both
 * states use the same onSurfaceVariant color, so the slot does not change tint when it switches.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/** [WorkspaceScreen] 下载图标：传输中显示进度，空闲显示下载箭头（含无障碍文案）。 */
@Composable
internal fun WorkspaceFileDownloadIcon(downloading: Boolean) {
    if (downloading) {
        // An indeterminate ring, 20dp wide with a 2dp stroke, shown for as long as the flag is
        // true.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            strokeWidth = 2.dp,
        )
    } else {
        // The arrow carries the download string as its content description, so screen readers can
        // name the action.
        Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = stringResource(R.string.workspace_download),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
