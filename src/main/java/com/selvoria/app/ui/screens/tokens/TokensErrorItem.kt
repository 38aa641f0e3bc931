package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.selvoria.app.ui.components.ErrorBanner

// Error banner whose retry clears the error and reloads.
@Composable
internal fun LazyItemScope.TokensErrorItem(
    message: String,
    viewModel: TokensViewModel,
) {
    // Clearing runs before the reload so an error the reload sets is not wiped.
    ErrorBanner(
        message = message,
        onRetry = { viewModel.clearError(); viewModel.load() }
    )
}
