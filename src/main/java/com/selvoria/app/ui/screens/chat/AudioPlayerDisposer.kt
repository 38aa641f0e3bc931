/*
 * Releases the wrapped MediaPlayer when the Compose effect that returned this result leaves
 * composition.
 */
package com.selvoria.app.ui.screens.chat

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

class AudioPlayerDisposer(private val mediaPlayer: MediaPlayer) : DisposableEffectResult {
    override fun dispose() {
                        mediaPlayer.release()
                    }
}
