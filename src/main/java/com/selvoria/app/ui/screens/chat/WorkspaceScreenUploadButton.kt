/*
 * Upload action for a Row. It opens the file picker and stays disabled while an upload is in
 * progress. It is a RowScope extension, so it can only be placed inside a Row.
 */
package com.selvoria.app.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun RowScope.WorkspaceScreenUploadButton(
    pickFile: ManagedActivityResultLauncher<String, Uri?>,
    uploading: State<Boolean>,
) {
    IconButton(onClick = { pickFile.launch("*/*") }, enabled = !uploading.value) {
        Icon(Icons.Filled.Upload, stringResource(R.string.workspace_upload))
    }
}
