/*
 * Draws an attachment thumbnail with a remove button over it. Coil's AsyncImage loads the image
 * from whatever model the caller resolved and crops it to fill the box. A close button in the
 * top-right corner calls the remove callback with this attachment through a
 * RemoveAttachmentAction.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal class AttachmentPreview(
    private val model: Any?,
    private val name: String,
    private val onRemove: (Map<String, Any>) -> Unit,
    private val attachment: Map<String, Any>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(contentAlignment = Alignment.TopStart) {
            // With a null model no image is drawn, leaving only the close button on the
            // surrounding background.
            if (model != null) {
                AsyncImage(
                    model = model,
                    contentDescription = name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Keyed on the callback and the attachment, so the same click handler instance
            // survives recomposition until either of them changes.
            val onRemoveClick = remember(onRemove, attachment) {
                RemoveAttachmentAction(onRemove, attachment)
            }
            // The button is shrunk to 24dp and given a translucent black circle so it stays
            // visible over any image.
            IconButton(
                onClick = onRemoveClick,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(3.dp)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.56f))
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "移除附件",
                    tint = Color.White,
                    modifier = Modifier.size(14.dp)
                )
            }
        }
}
}
