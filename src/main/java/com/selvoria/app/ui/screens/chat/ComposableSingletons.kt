package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.Composable

// Holds the WorkspaceScreen icon slots as shared lambdas.
internal object ComposableSingletonsWorkspaceScreen {
    /**
     * Each lambda captures nothing, so one instance serves every call site.
     */
    val lambda_1: @Composable () -> Unit = { WorkspaceBackIcon() }

    val lambda_2: @Composable () -> Unit = { WorkspaceUploadIcon() }

    val lambda_3: @Composable () -> Unit = { WorkspaceEmptyIcon() }

    val lambda_4: @Composable () -> Unit = { WorkspaceDeleteIcon() }
}
