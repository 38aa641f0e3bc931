/*
 * Draws the large file graphic that the workspace screen shows when it has no files to list.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The empty-folder icon of [WorkspaceScreen] ([WorkspaceScreenIcons.empty]). */
@Composable
internal fun WorkspaceEmptyIcon() {
    // A null description keeps screen readers from announcing this decorative image. At 48 dp it
    // is twice Icon's default 24 dp, and the muted tint keeps it in the background.
    Icon(imageVector = Icons.Filled.InsertDriveFile, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
