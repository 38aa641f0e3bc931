/*
 * Top-bar title showing the workspace name, followed by the current folder path when one is set,
 * on a single ellipsized line.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.selvoria.app.R

@Composable
internal fun WorkspaceScreenTitle(currentPath: State<String>) {
    val title =
        if (currentPath.value.isBlank()) {
            stringResource(R.string.workspace_title)
        } else {
            "${stringResource(R.string.workspace_title)} / ${currentPath.value}"
        }
    Text(
        title,
        color = MaterialTheme.colorScheme.onSurface,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
