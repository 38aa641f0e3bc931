/*
 * Draws a back-arrow icon button that calls onBack when tapped.
 */
package com.selvoria.app.ui.screens.statehistory

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun StateHistoryBackButtonContent(onBack: () -> Unit) {
    // The AutoMirrored arrow flips in right-to-left layouts, and its label comes from a localized
    // string for screen readers.
    IconButton(
        onClick = onBack,
        content = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        },
    )
}
