package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.WorldBookEntry
import com.selvoria.app.ui.components.Badge
import com.selvoria.app.ui.components.GlassCard

/** 条目的一行：关键词（没有时用备注）、内容前三行、常驻标记，编辑与删除按钮。 */
@Composable
internal fun EntryItem(entry: WorldBookEntry, onEditClick: () -> Unit, onDeleteClick: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onEditClick), padding = 12) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val title = entry.keys?.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: entry.comment.orEmpty()
                Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    entry.content?.takeIf { it.isNotBlank() } ?: stringResource(R.string.worldbook_no_content),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                if (entry.constant == true) Badge(stringResource(R.string.worldbook_constant))
            }
            IconButton(onClick = onEditClick) { Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.worldbook_edit_entry)) }
            IconButton(onClick = onDeleteClick) {
                Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.common_delete), tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
