/*
 * Lazy list item that shows the current error message in a banner, with a retry action backed by
 * the view model.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.selvoria.app.ui.components.ErrorBanner

internal class ToolsErrorItem(
    private val vm: ToolsViewModel,
    private val error: State<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // This item must only be shown while error holds a message, because a null value throws
        // here.
        val errorMsg = error.value!!
        // Retrying clears the error and reloads the tools
        val onRetry = remember(vm) {
            {
                vm.clearError()
                vm.load()
            }
        }
        ErrorBanner(errorMsg, onRetry = onRetry)
    }
}
