/*
 * Lazy-list item that shows the current error, with a retry that clears it and reloads.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.ui.components.ErrorBanner

internal class ErrorBannerItem(
    private val vm: AiModelsViewModel,
    private val error: State<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Throws if the error is null, so emit this item only while one is set.
        ErrorBanner(
            error.value!!,
            onRetry = {
                vm.clearError()
                vm.load()
            }
        )
    }
}
