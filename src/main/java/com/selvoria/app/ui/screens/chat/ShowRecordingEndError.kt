/*
 * Reports a failure to end recording as a snackbar carrying the exception's message.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.selvoria.app.R

/**
 * 显示结束录音异常
 */
internal suspend fun showRecordingEndError(
    snackbarHostState: SnackbarHostState,
    context: Context,
    e: Exception
) {
    // A null message formats as empty.
    snackbarHostState.showSnackbar(
        context.getString(R.string.chat_recording_end_error, e.message ?: "")
    )
}
