/*
 * Shows a one-line, 11sp label inside a Row that names a plot node's relation to the active
 * branch.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.selvoria.app.R

@Composable
internal fun RowScope.NodeBranchLabel(
    isActive: Boolean,
    isOnActivePath: Boolean,
) {
    // isActive is checked first, so an active node reads as the current position even when
    // isOnActivePath is also true. Only nodes that are neither get the switch-branch label.
    val branchName = when {
        isActive -> stringResource(R.string.story_current_position)
        isOnActivePath -> stringResource(R.string.story_same_branch)
        else -> stringResource(R.string.story_switch_branch)
    }
    Text(text = branchName, fontSize = 11.sp, maxLines = 1)
}
