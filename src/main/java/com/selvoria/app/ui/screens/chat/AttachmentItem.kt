/*
 * Renders one attachment tile of a lazy list. It reads the attachment map at the given index,
 * picks an image source, and wraps an AttachmentPreview in a rounded 76dp surface. The remove
 * callback is passed through unchanged to the preview, which binds it to this attachment.
 */
package com.selvoria.app.ui.screens.chat

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

class AttachmentItem(
    private val items: List<Map<String, Any>>,
    private val context: Context,
    private val sessionId: String,
    private val onRemove: (Map<String, Any>) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val attachment = items[index]
        // An entry without a String name renders nothing at all, so it gets no tile and no remove
        // button.
        val name = attachment["name"] as? String ?: return@invoke
        val localPath = attachment["path"] as? String
        // A path is used only if it names an existing regular file; a missing file or a directory
        // falls through to the next source.
        val localFile = localPath?.let { path ->
            File(path).takeIf { it.isFile }
        }
        // Local file first, then the workspace copy, then the remote URL
        val model = localFile
            ?: resolveLocalWorkspaceFile(context, sessionId, name)
            ?: buildWorkspaceFileUrl(sessionId, name)
        Surface(
            modifier = Modifier.size(76.dp),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            border = BorderStroke(
                1.dp,
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f)
            )
        ) {
            AttachmentPreview(model = model, name = name, onRemove = onRemove, attachment = attachment)()
        }
    }
}
