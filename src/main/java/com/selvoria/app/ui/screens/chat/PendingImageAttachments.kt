package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** 输入框上方待发送的图片附件，每张可移除。同一文件可附加两次，所以键是附件对象本身（移除也按对象）。 */
@Composable
internal fun PendingImageAttachments(
    sessionId: String,
    attachments: List<Map<String, Any>>,
    onRemove: (Map<String, Any>) -> Unit,
) {
    val context = LocalContext.current
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(
            attachments.size,
            key = AttachmentKey({ System.identityHashCode(it) }, attachments),
            contentType = AttachmentContentType(NullAttachmentKey, attachments),
        ) { i -> AttachmentItem(attachments, context, sessionId, onRemove)(this, i) }
    }
}
