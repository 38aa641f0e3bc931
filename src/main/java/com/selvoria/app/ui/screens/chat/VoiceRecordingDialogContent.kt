/*
 * Draws the recording indicator: a microphone icon whose opacity follows the caller's pulse value,
 * above the elapsed time shown in bold. Because pulseAlpha.value is read during composition, each
 * change to that state recomposes this content, so the caller drives the pulsing by animating the
 * State.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * As a ColumnScope extension, this composable can only be called from inside a Column's content
 * block.
 */
@Composable
fun ColumnScope.VoiceRecordingDialogContent(
    timeText: String,
    pulseAlpha: State<Float>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The tint keeps one orange colour and only swaps its alpha for the current pulse value,
        // so the icon fades in and out.
        Icon(
            imageVector = Icons.Filled.Mic,
            contentDescription = stringResource(R.string.chat_recording_title),
            modifier = Modifier.size(56.dp),
            tint = Color(0xFFFF733B).copy(alpha = pulseAlpha.value),
        )

        Spacer(Modifier.height(12.dp))

        // timeText is shown exactly as given, so formatting the duration is the caller's job.
        Text(
            text = timeText,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
