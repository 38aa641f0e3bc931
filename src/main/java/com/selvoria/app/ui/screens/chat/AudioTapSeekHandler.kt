/*
 * Turns taps on an audio track bar into seeks: the tap's horizontal position, as a fraction of the
 * bar's width, picks the same fraction of the duration. It must run inside a pointer input block,
 * where detectTapGestures suspends for the life of that scope, and it writes the new position into
 * shared state for the progress display.
 */
package com.selvoria.app.ui.screens.chat

import android.media.MediaPlayer
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

class AudioTapSeekHandler(
    private val prepared: MutableState<Boolean>,
    private val duration: MutableState<Int>,
    private val mediaPlayer: MediaPlayer,
    private val currentPosition: MutableState<Int>
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // Taps before the player is prepared, or while the duration is zero, do nothing.
        scope.detectTapGestures { offset ->
                                    // Seek to the tapped fraction of the track width
                                    if (prepared.value && duration.value > 0) {
                                        val totalWidth = scope.size.width
                                        if (totalWidth > 0) {
                                            // Example: with width 400, a tap at x 100 and duration
                                            // 60000, the fraction is 0.25 and seekTo is 15000;
                                            // taps past either edge clamp to 0 or 1.
                                            val fraction = (offset.x / totalWidth).coerceIn(0f, 1f)
                                            val seekTo = (duration.value * fraction).toInt()
                                            runCatching { mediaPlayer.seekTo(seekTo) }
                                            // The position is set even if seekTo throws, so the
                                            // bar moves at once.
                                            currentPosition.value = seekTo
                                        }
                                    }
                                }
    }
}
