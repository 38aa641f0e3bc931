package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.ServiceContainer

/**
 * Top bar actions: a view-mode toggle and a refresh button.
 */
@Composable
internal fun AchievementsTopBarActions(
    viewModel: AchievementsViewModel,
    viewMode: MutableState<AchievementViewMode>,
    loading: State<Boolean>,
) {
    // Toggles between the standard list and the 2x2 grid and persists the choice
    IconButton(
        onClick = {
            val next = if (viewMode.value == AchievementViewMode.STANDARD) {
                AchievementViewMode.GRID_2X2
            } else {
                // Any mode other than STANDARD switches back to STANDARD. The mode is saved by
                // enum name, so renaming a constant changes the stored value.
                AchievementViewMode.STANDARD
            }
            viewMode.value = next
            ServiceContainer.prefs.setAchievementViewMode(next.name)
        },
    ) {
        // The icon and its description show the mode a tap switches to, not the current one.
        Icon(
            imageVector = if (viewMode.value == AchievementViewMode.STANDARD) {
                Icons.Filled.Apps
            } else {
                Icons.AutoMirrored.Filled.ViewList
            },
            contentDescription = stringResource(
                if (viewMode.value == AchievementViewMode.STANDARD) {
                    R.string.achievements_view_grid
                } else {
                    R.string.achievements_view_standard
                }
            ),
        )
    }

    // Disabled while loading, so refresh cannot be triggered again before the current load ends.
    IconButton(onClick = viewModel::refresh, enabled = !loading.value) {
        if (loading.value) {
            // Replaces the icon with a small spinner while loading.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = stringResource(R.string.achievements_refresh),
            )
        }
    }
}
