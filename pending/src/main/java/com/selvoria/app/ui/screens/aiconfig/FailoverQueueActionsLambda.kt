package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FailoverQueueActionsLambda(
    private val vm: FailoverQueueViewModel,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Remembered per vm, so onClick keeps one reference across recompositions and changes only
        // with vm.
        val onRefresh = remember(vm) {
            vm::load
        }
        IconButton(
            enabled = true,
            onClick = onRefresh,
            content = ComposableSingletonsFailoverQueueScreen.lambda3,
        )
        // Same keying as refresh.
        val onReset = remember(vm) {
            { vm.reset() }
        }
        IconButton(
            enabled = true,
            onClick = onReset,
            content = ComposableSingletonsFailoverQueueScreen.lambda4,
        )
    }
}
