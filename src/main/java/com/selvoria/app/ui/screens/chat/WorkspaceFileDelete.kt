/*
 * Returns a click handler that marks the given file as the one being deleted.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState

private fun WorkspaceFileDelete(f: WorkspaceFile, deletingFile: MutableState<WorkspaceFile?>): () -> Unit =
    { deletingFile.value = f }
