package com.selvoria.app.ui.screens.chat

import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import java.io.File
import kotlinx.coroutines.launch

/** 取消录音：停掉并释放录音机，删掉录音文件，计时归零。 */
fun cancelRecording(
    recorderRef: MutableState<MediaRecorder?>,
    audioFileRef: MutableState<File?>,
    isRecording: MutableState<Boolean>,
    recordingDuration: MutableState<Int>,
) {
    recorderRef.value?.let { runCatching { it.stop() }; it.release() }
    recorderRef.value = null
    audioFileRef.value?.delete()
    audioFileRef.value = null
    isRecording.value = false
    recordingDuration.value = 0
}

/**
 * 聊天的语音输入：返回请求麦克风权限的 launcher（交给输入栏的麦克风按钮）。授权后开始录音并显示录音框；
 * 点完成把录音经转写模型变成文字追加到 [input]，点删除丢弃录音。
 */
@Composable
fun rememberVoiceInput(input: MutableState<String>, snackbarHostState: SnackbarHostState): ManagedActivityResultLauncher<String, Boolean> {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val recorderRef = remember { mutableStateOf<MediaRecorder?>(null) }
    val audioFileRef = remember { mutableStateOf<File?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val recordingDuration = remember { mutableStateOf(0) }
    val isTranscribing = remember { mutableStateOf(false) }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) {
            scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.chat_voice_permission_required)) }
            return@rememberLauncherForActivityResult
        }
        try {
            val file = File.createTempFile("voice_", ".m4a", context.cacheDir)
            audioFileRef.value = file
            @Suppress("DEPRECATION")
            val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
            recorderRef.value = recorder
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
            recordingDuration.value = 0
            isRecording.value = true
        } catch (e: Exception) {
            cancelRecording(recorderRef, audioFileRef, isRecording, recordingDuration)
            scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.chat_recording_start_failed, e.message.orEmpty())) }
        }
    }

    LaunchedEffect(isRecording.value) {
        if (isRecording.value) runRecordingTimer(isRecording, recordingDuration)
    }

    if (isRecording.value) {
        val pulseAlpha = rememberInfiniteTransition(label = "voice_pulse")
            .animateFloat(0.35f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "voice_alpha")
        val seconds = recordingDuration.value
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(R.string.chat_recording_title)) },
            text = { Column { VoiceRecordingDialogContent("%d:%02d".format(seconds / 60, seconds % 60), pulseAlpha) } },
            confirmButton = {
                TextButton(onClick = {
                    // 先收起录音框，再停止录音并转写。
                    val recorder = recorderRef.value
                    val file = audioFileRef.value
                    recorderRef.value = null
                    audioFileRef.value = null
                    isRecording.value = false
                    scope.launch {
                        try {
                            recorder?.stop()
                        } catch (e: Exception) {
                            recorder?.release()
                            file?.let { deleteFileSafely(it) }
                            showRecordingEndError(snackbarHostState, context, e)
                            return@launch
                        }
                        recorder?.release()
                        if (file == null) return@launch
                        isTranscribing.value = true
                        transcribeRecording(file, snackbarHostState, context, input, isTranscribing)
                    }
                }) { Text(stringResource(R.string.common_done)) }
            },
            dismissButton = { ModernChatCancelRecordingButton(recorderRef, audioFileRef, isRecording, recordingDuration)() },
        )
    }
    if (isTranscribing.value) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(R.string.chat_voice_recognizing)) },
            text = { Text(stringResource(R.string.chat_voice_recognizing_msg)) },
            confirmButton = {},
        )
    }
    return launcher
}
