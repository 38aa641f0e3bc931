/*
 * Renders a back-arrow icon button that calls the supplied onBack directly on tap. The
 * auto-mirrored arrow flips direction in right-to-left layouts, and its content description comes
 * from the common_back string.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

// Navigation icon of the memory screen's top bar.
internal class MemoryScreenBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
            },
        )
    }

}
