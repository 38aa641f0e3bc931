/*
 * Returns a click handler that asks the view model to open the file's path as a directory.
 */
package com.selvoria.app.ui.screens.chat

private fun WorkspaceFileOpenDirectory(viewModel: WorkspaceViewModel, f: WorkspaceFile): () -> Unit =
    { viewModel.openDirectory(f.path) }
