/*
 * Renders a back-arrow icon button whose click calls onBack; the arrow mirrors in right-to-left
 * layouts and carries a localized content description.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

/**
 * Holds the callback so that invoke() can be called as a composable.
 */
internal class FailoverQueueBackIcon(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Tapping only calls onBack.
        IconButton(
            onClick = onBack,
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
        }
    }
}
