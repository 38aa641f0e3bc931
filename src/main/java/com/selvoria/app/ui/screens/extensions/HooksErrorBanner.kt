/*
 * Lazy-list item that shows the current error text with a retry that clears the error and reloads.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.ui.components.ErrorBanner

internal class HooksErrorBanner(private val viewModel: HooksViewModel, private val error: State<String?>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The !! throws when the error is null, so this item may only be emitted while an error is
        // set.
        val s = error.value!!
        ErrorBanner(s, onRetry = { viewModel.clearError(); viewModel.load() })
    }
}
