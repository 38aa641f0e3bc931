package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Top bar navigation icon: a button that calls onBack when tapped.
 */
private class BackIconContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = `ComposableSingletons$AiModelsScreenKt`.`lambda-2`
        )
    }
}
