/*
 * Draws the workspace screen's upload icon and labels it with the upload-file string for
 * accessibility.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/** The upload icon of [WorkspaceScreen] ([WorkspaceScreenIcons.upload]). */
@Composable
internal fun WorkspaceUploadIcon() {
    // Uses the same onSurface tint as the back icon, so both show as ordinary actions against the
    // screen surface.
    Icon(imageVector = Icons.Filled.UploadFile, contentDescription = stringResource(R.string.workspace_upload_file), tint = MaterialTheme.colorScheme.onSurface)
}
