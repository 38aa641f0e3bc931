package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class FailoverQueueBackIconLambda(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Tapping only calls onBack; the icon comes from a shared lambda.
        IconButton(
            onClick = onBack,
            content = ComposableSingletonsFailoverQueueScreen.lambda2,
        )
    }
}
