@file:Suppress("unused", "UNCHECKED_CAST")

package com.selvoria.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

// Composable body; the Compose compiler supplies the skipping and tracing around it.
internal object `ComposableSingletons$WorkspaceScreenKt$4` : Function2<Composer, Int, Unit> by (@Composable {
    /**
     * The error-colour tint marks delete as destructive. common_delete gives screen readers a
     * spoken label in the current language.
     */
    Icon(imageVector = Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete), tint = MaterialTheme.colorScheme.error)
} as Function2<Composer, Int, Unit>)
