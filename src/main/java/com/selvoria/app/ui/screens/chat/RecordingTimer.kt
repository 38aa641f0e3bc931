/*
 * While the recording flag is true, adds one to the duration about once a second. If the flag is
 * already false, it returns at once.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.delay

suspend fun runRecordingTimer(
    isRecording: androidx.compose.runtime.MutableState<Boolean>,
    recordingDuration: androidx.compose.runtime.MutableState<Int>
) {
    while (isRecording.value) {
        // The count rises after the wait without checking the flag again, so stopping during a
        // wait still adds one more second.
        delay(1000)
        recordingDuration.value++
    }
}
