/*
 * Reads a recording on the IO dispatcher, transcribes it and appends the text to the chat input,
 * reporting empty or failed results in a snackbar. Every outcome clears the transcribing flag and
 * deletes the file.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.transcribeAudio
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 转写录音
 */
internal suspend fun transcribeRecording(
    file: File,
    snackbarHostState: SnackbarHostState,
    context: Context,
    inputText: MutableState<String>,
    isTranscribing: MutableState<Boolean>
) {
    try {
        // readAudioBytes runs on the IO dispatcher so file access does not block the caller's
        // thread.
        val audioBytes = withContext(Dispatchers.IO) { readAudioBytes(file) }
        val result = ServiceContainer.unified.transcribeAudio(
            audioBytes,
            file.name,
            "zh"
        )
        when (result) {
            is Resource.Success -> {
                val text = result.data?.text
                if (!text.isNullOrBlank()) {
                    // New text joins existing input with one space: "hello" plus "world" gives
                    // "hello world"; blank input takes the text alone.
                    inputText.value = if (inputText.value.isNotBlank())
                        "${inputText.value} $text" else text
                } else {
                    snackbarHostState.showSnackbar(
                        context.getString(R.string.chat_voice_no_text)
                    )
                }
            }
            is Resource.Error -> {
                snackbarHostState.showSnackbar(
                    context.getString(R.string.chat_voice_recognize_failed, result.message ?: "")
                )
            }
            is Resource.Loading -> {}
        }
    } catch (e: Exception) {
        // Exceptions without a message fall back to the generic unknown-error string.
        val errMsg = e.message ?: context.getString(R.string.common_unknown_error)
        snackbarHostState.showSnackbar(
            context.getString(R.string.chat_voice_recognize_failed, errMsg)
        )
    } finally {
        isTranscribing.value = false
        file.delete()
    }
}
