package com.selvoria.app.ui.screens.memory

import androidx.compose.runtime.MutableState

import com.selvoria.app.data.model.MemoryFile

// Marks a file as pending deletion, which opens the confirmation dialog.
internal class DeleteFileAction(
    private val file: MemoryFile,
    private val deleteFile: MutableState<MemoryFile?>,
) : Function0<Unit> { override fun invoke() {

    // Nothing is deleted here. A later tap replaces any file already pending.
    deleteFile.value = file
}
}
