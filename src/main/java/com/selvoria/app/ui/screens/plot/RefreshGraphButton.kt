/*
 * Toolbar refresh button that asks the view model to reload the story graph for the given session.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun RowScope.RefreshGraphButton(
    model: StoryGraphViewModel,
    sessionId: String,
) {
    // Keyed on model and sessionId, so the lambda is rebuilt when either one changes and always
    // reloads the current session. When the keys are unchanged, the same instance is reused across
    // recompositions.
    val onRefresh: () -> Unit = remember(model, sessionId) {
        {
            model.loadGraph(sessionId)
        }
    }
    IconButton(onClick = onRefresh) {
        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.story_refresh))
    }
}
