/*
 * Back arrow that first tries to step up one workspace folder and leaves the screen only when it
 * cannot.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
internal fun WorkspaceScreenBackButton(viewModel: WorkspaceViewModel, onBack: () -> Unit) {
    // navigateUp returning false means there is no parent left, so onBack is called instead.
    IconButton(onClick = { if (!viewModel.navigateUp()) onBack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back))
    }
}
