/*
 * Holds three icon slots for chat media controls as composable lambdas: one that regenerates
 * speech audio and a pair that steps back and forward through PDF pages. A caller passes a value
 * straight into an icon parameter, and theme colors and strings are read only when it is composed.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

internal object MultimediaContentIcons {
    /**
     * Drawn small at 16 dp in the muted onSurfaceVariant color, with fixed literal text as its
     * description instead of a string resource.
     */
    val regenerateTts: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "重新生成语音", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    /**
     * With no size or tint set, both page icons use Icon's default size and the content color of
     * their container.
     */
    val previousPage: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ChevronLeft,
            contentDescription = stringResource(R.string.chat_media_pdf_previous_page)
        )
    }
    val nextPage: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = stringResource(R.string.chat_media_pdf_next_page)
        )
    }
}
