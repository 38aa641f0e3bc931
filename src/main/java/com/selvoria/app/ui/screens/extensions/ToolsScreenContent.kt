/*
 * Renders the tools screen body inside the scaffold padding. It shows an empty message when there
 * is nothing to show, and otherwise a lazy list with an optional error banner followed by one row
 * per tool, with a loading overlay on top. The four MutableState holders are passed through to
 * each row so row actions can drive the caller's form, delete and view dialogs.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.model.Tool
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.LoadingOverlay

@Composable
internal fun ToolsScreenContent(
    padding: PaddingValues,
    model: ToolsViewModel,
    list: List<Tool>,
    loading: Boolean,
    error: String?,
    showForm: MutableState<Boolean>,
    editingItem: MutableState<Tool?>,
    deleteTarget: MutableState<Tool?>,
    viewTarget: MutableState<Tool?>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        // The empty state waits until loading ends, so a first fetch shows the overlay over an
        // empty list instead of the empty message; a failed fetch shows the error banner.
        if (list.isEmpty() && !loading && error == null) {
            EmptyState(
                title = stringResource(R.string.tools_empty_title),
                subtitle = stringResource(R.string.tools_empty_hint)
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The error banner is the first list item, so tools already loaded stay visible
                // below it after a failed refresh; retry re-runs the full load.
                if (error != null) {
                    item {
                        ErrorBanner(error, onRetry = { model.load() })
                    }
                }
                
                // Rows are keyed by tool id, or by the hash code as text when the id is null, so
                // Compose can keep each row's state across reloads.
                items(
                    count = list.size,
                    key = ToolItemKey({ tool -> tool.id ?: tool.hashCode().toString() }, list),
                    contentType = ToolItemContentType(ToolItemNullContentType, list)
                ) { index ->
                    ToolItemContent(list, model, editingItem, showForm, deleteTarget, viewTarget)(this, index)
                }
            }
        }

        // Drawn last in the Box so it covers whichever branch is shown.
        LoadingOverlay(isVisible = loading)
    }
}
