/*
 * Renders a text button that discards an in-progress voice recording by handing the recorder,
 * output file, recording flag and duration holders to cancelRecording.
 */
package com.selvoria.app.ui.screens.chat

import android.media.MediaRecorder
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File

internal class ModernChatCancelRecordingButton(
    private val recorderRef: MutableState<MediaRecorder?>, private val audioFileRef: MutableState<File?>,
    private val isRecording: MutableState<Boolean>, private val recordingDuration: MutableState<Int>,
) : @Composable () -> Unit {
    /**
     * The holders themselves are passed, not their values, so the click acts on whatever recorder
     * and file are current when it happens.
     */
    @Composable
    override fun invoke() {
            // Cancel recording
            TextButton(
                onClick = {
                    cancelRecording(recorderRef, audioFileRef, isRecording, recordingDuration)
                },
            ) { Text("删除") }
    }
}
