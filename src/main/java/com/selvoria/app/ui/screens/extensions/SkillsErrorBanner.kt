package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvoria.app.ui.components.ErrorBanner

// LazyColumn item showing the error banner; its action clears the error and reloads.
internal class SkillsErrorBanner(
    private val message: String,
    private val vm: SkillsViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Dismissing clears the error, then calls load(), so closing the banner also retries.
        ErrorBanner(
            message = message,
            onDismiss = {
                vm.clearError()
                vm.load()
            }
        )
    }
}
