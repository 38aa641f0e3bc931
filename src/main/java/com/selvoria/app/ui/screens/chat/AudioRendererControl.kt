/*
 * Draws the play control for an audio message from three shared state flags: a progress spinner
 * until the player is either prepared or has failed to load, then a play or pause icon. The flags
 * are read during composition, so changes written to them elsewhere redraw the control, and the
 * accessibility labels come in ready-made.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AudioRendererControl(
    private val pauseDesc: String,
    private val playDesc: String,
    private val prepared: MutableState<Boolean>,
    private val loadFailed: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
                // A failed load still shows the icon rather than spinning forever, and only its
                // tint marks the failure.
                if (prepared.value || loadFailed.value) {
                    // The icon and its description both follow isPlaying, so a playing track shows
                    // Pause with the pause label.
                    val playIcon =
                        if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow
                    val iconDesc = if (isPlaying.value) pauseDesc else playDesc
                    val iconTint = if (loadFailed.value) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onPrimary
                    }
                    Icon(
                        playIcon,
                        iconDesc,
                        modifier = Modifier.size(22.dp),
                        tint = iconTint
                    )
                } else {
                    // This is smaller than the 22 dp icon and has a thin stroke, so it fits the
                    // same slot.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                }
    }
}
