/*
 * Shows an ErrorBanner as a lazy-list item with the error text; retry clears the error, then
 * reloads through the view model.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.ui.components.ErrorBanner

@Composable
internal fun LazyItemScope.WorkflowErrorBanner(error: State<String?>, viewModel: WorkflowsViewModel) {
    ErrorBanner(message = error.value!!, onRetry = { viewModel.clearError(); viewModel.load() })
}
