/*
 * Shows a back-arrow icon button that calls onBack when tapped. Screen readers announce it with
 * the back string resource.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.selvoria.app.R

@Composable
internal fun BackNavigationIcon(onBack: () -> Unit) {
    // The AutoMirrored arrow flips in right-to-left layouts, so it points backward in either
    // reading direction.
    IconButton(
        onClick = onBack,
        content = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.back),
            )
        }
    )
}
