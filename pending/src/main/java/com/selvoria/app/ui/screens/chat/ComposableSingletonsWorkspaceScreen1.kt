@file:Suppress("unused", "UNCHECKED_CAST")

package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

// Composable body; the Compose compiler supplies the skipping and tracing around it.
internal object `ComposableSingletons$WorkspaceScreenKt$1` : Function2<Composer, Int, Unit> by (@Composable {
    /**
     * The AutoMirrored ArrowBack flips in right-to-left layouts, so it always points toward the
     * start edge. The onSurface tint matches the surrounding text.
     */
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = MaterialTheme.colorScheme.onSurface)
} as Function2<Composer, Int, Unit>)
