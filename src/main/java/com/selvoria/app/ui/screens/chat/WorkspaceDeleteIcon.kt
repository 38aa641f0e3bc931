/*
 * Draws the workspace screen's trash icon and gives it the shared delete string as its
 * accessibility label.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/** The delete icon of [WorkspaceScreen] ([WorkspaceScreenIcons.delete]). */
@Composable
internal fun WorkspaceDeleteIcon() {
    // Uses the theme's error color, unlike the other workspace icons, which use surface colors, so
    // this one stands apart from them.
    Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete), tint = MaterialTheme.colorScheme.error)
}
