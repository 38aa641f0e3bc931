/*
 * Renders the API keys screen body from state owned by its caller, choosing between an empty
 * placeholder and a scrolling list, with a loading overlay drawn above either. The error, key list
 * and loading flag are read-only State holders read on each recomposition. The editing,
 * form-visibility and delete-target holders are passed unchanged to every row. The caller builds
 * the instance and invokes it with scaffold padding.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.ApiKey
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.LoadingOverlay

/**
 * Keeps State holders rather than plain values, so reading `.value` inside `invoke` makes this
 * content recompose whenever any of them changes.
 */
internal class ApiKeysScreenContent(
    private val error: State<String?>,
    private val vm: ApiKeysViewModel,
    private val keys: State<List<ApiKey>>,
    private val loading: State<Boolean>,
    private val editingKey: MutableState<ApiKey?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<ApiKey?>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Children stack in the Box, so the overlay added last draws on top of the list or empty
        // state.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // The empty state is shown only once loading has finished. During the first load, the
            // empty list and the overlay are shown instead. An error with no keys shows the banner.
            if (keys.value.isEmpty() && !loading.value && error.value == null) {
                EmptyState(
                    title = stringResource(R.string.apikeys_empty_title),
                    subtitle = stringResource(R.string.apikeys_empty_hint)
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The banner is the first lazy item, so it scrolls with the keys and still
                    // appears when the list is empty.
                    if (error.value != null) {
                        item {
                            ApiKeysErrorBanner(error = error, vm = vm)
                        }
                    }
                    // Keys must stay unique and stable across recompositions; a key with a null id
                    // uses its name, e.g. "prod", and one with both null uses its hash code.
                    items(
                        items = keys.value,
                        key = { it.id ?: it.name ?: it.hashCode().toString() }
                    ) { key ->
                        ApiKeyItem(
                            key = key,
                            vm = vm,
                            editingKey = editingKey,
                            showForm = showForm,
                            deleteTarget = deleteTarget
                        )
                    }
                }
            }

            // Only cover the screen while the first load has nothing to show yet
            LoadingOverlay(isVisible = loading.value && keys.value.isEmpty())
        }
    }
}
