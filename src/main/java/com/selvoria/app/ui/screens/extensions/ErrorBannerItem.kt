package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.ui.components.ErrorBanner

internal class ErrorBannerItem(
    private val vm: ApiKeysViewModel,
    private val error: State<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Compose this item only while error holds a message, since a null value throws here.
        // Dismissing clears the error, then reloads.
        ErrorBanner(error.value!!) { vm.clearError(); vm.load() }
    }
}
