/*
 * Shows the current error text in an ErrorBanner whose retry callback is bound to the view model.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.selvoria.app.ui.components.ErrorBanner

// ── ErrorBanner
internal class MemoryErrorBannerItem(
    private val viewModel: MemoryViewModel,
    private val error: State<String?>,
) {
    @Composable
    operator fun invoke() {
        // Requires a non-null error; if error.value is null, the !! throws a NullPointerException.
        val str = error.value!!
        // Retrying clears the error and reloads.
        val onRetry: () -> Unit = remember(viewModel) {
            {
                // Clearing before load means an error that load sets is not wiped afterwards.
                viewModel.clearError()
                viewModel.load()
            }
        }
        ErrorBanner(
            str,
            onRetry = onRetry,
        )
    }

}
