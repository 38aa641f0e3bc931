/*
 * Shows a fixed markdown string as small, muted, full-width text under a faint divider, with 10dp
 * padding above and 10dp between divider and text.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selvoria.app.ui.components.MarkdownText

class ChatScreenBackgroundSettingContent(private val content: String) {

        /**
         * Declared as an AnimatedVisibilityScope extension, so it can only be called inside an
         * animated-visibility content block; the body itself never uses that receiver.
         */
        @Composable
        fun AnimatedVisibilityScope.Content() {
            Column(
                modifier = Modifier
                    .padding(top = 10.dp)
            ) {
                // The onSurface colour at 8% alpha keeps the divider faint against the surface.
                HorizontalDivider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                )
                Spacer(modifier = Modifier.height(10.dp))
                // The constructor string is passed through unchanged, so every recomposition shows
                // the same text.
                MarkdownText(
                    content = content,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    enabled = false
                )
            }
        }
    }
