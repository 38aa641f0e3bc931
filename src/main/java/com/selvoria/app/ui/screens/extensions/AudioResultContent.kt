/*
 * Shows a finished text-to-speech result as a section header, a small label naming the model that
 * produced the audio, and a player for the cached audio. The class holds one LocalAudioResult and
 * draws it when invoked. Because invoke is an extension on ColumnScope, it can only be called
 * inside a Column, which stacks the three parts with 8 dp gaps.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.local.LocalAudioResult
import com.selvoria.app.ui.components.SectionHeader
import com.selvoria.app.ui.screens.chat.AudioRenderer

internal class AudioResultContent(
    private val audio: LocalAudioResult,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SectionHeader(
            title = stringResource(R.string.tts_preview_result),
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.tts_model_label, audio.usedModelName),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
        // The renderer gets only the cached file URI and takes the full column width.
        AudioRenderer(
            audioUri = audio.cacheUri,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
