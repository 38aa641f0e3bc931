/*
 * Draws the workspace screen's back arrow and gives it the shared back string as its accessibility
 * label.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/** The back icon of [WorkspaceScreen] ([WorkspaceScreenIcons.back]). */
@Composable
internal fun WorkspaceBackIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts, so it points toward the leading edge
    // in either direction.
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = MaterialTheme.colorScheme.onSurface)
}
