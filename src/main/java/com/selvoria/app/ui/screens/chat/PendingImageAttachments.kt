package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 待随消息发出的图片附件：每个一片（文件名），点一下移除。 */
@Composable
fun PendingImageAttachments(sessionId: String, attachments: List<Map<String, Any>>, onRemove: (Map<String, Any>) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        attachments.forEach { a -> InputChip(selected = false, onClick = { onRemove(a) }, label = { Text(a["name"]?.toString().orEmpty()) }) }
    }
}
