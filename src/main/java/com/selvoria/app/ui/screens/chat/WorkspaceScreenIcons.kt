package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.Composable

// Holds the WorkspaceScreen icon slots as shared lambdas.
internal object WorkspaceScreenIcons {
    /**
     * Each lambda captures nothing, so one instance serves every call site.
     */
    val back: @Composable () -> Unit = { WorkspaceBackIcon() }

    val upload: @Composable () -> Unit = { WorkspaceUploadIcon() }

    val empty: @Composable () -> Unit = { WorkspaceEmptyIcon() }

    val delete: @Composable () -> Unit = { WorkspaceDeleteIcon() }
}
