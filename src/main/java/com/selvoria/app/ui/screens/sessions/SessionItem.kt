package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.GlassDropdownMenu
import com.selvoria.app.ui.theme.WarningAmber

/**
 * 会话列表的一张卡片：头像、名字与标记、最后一条消息；点按打开聊天，长按置顶/取消置顶，
 * 菜单里是其余的行操作。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SessionItem(
    row: SessionListRow,
    onOpenChat: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onPin: () -> Unit,
    onFavorite: () -> Unit,
    onDetail: () -> Unit,
    onArchive: () -> Unit,
    onStoryGraph: () -> Unit,
) {
    val s = row.session
    val name = s.displayName ?: s.characterName ?: stringResource(R.string.sessions_new_default)
    var menu by remember { mutableStateOf(false) }
    GlassCard(Modifier.fillMaxWidth().combinedClickable(onClick = onOpenChat, onLongClick = onPin), padding = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(name.take(1), fontWeight = FontWeight.Bold)
                if (row.avatarUrl != null) {
                    AsyncImage(row.avatarUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(44.dp))
                }
            }
            Column(Modifier.weight(1f).padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        name, style = MaterialTheme.typography.titleSmall, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false),
                    )
                    if (row.pinned == true) BadgeChip(stringResource(R.string.sessions_pinned_badge), MaterialTheme.colorScheme.primary)
                    if (row.favorite == true) BadgeChip(stringResource(R.string.sessions_favorited_badge), WarningAmber)
                    if (row.archived == true) BadgeChip(stringResource(R.string.sessions_archived_badge))
                }
                Text(
                    row.latestMessage ?: s.characterName.orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    stringResource(R.string.sessions_msg_count, s.messageCount ?: 0),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Box {
                IconButton(onClick = { menu = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.sessions_more))
                }
                GlassDropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    @Composable
                    fun entry(label: Int, action: () -> Unit) = DropdownMenuItem(
                        text = { Text(stringResource(label)) },
                        onClick = { menu = false; action() },
                    )
                    entry(R.string.sessions_rename_menu, onRename)
                    entry(if (row.pinned == true) R.string.sessions_unpin else R.string.sessions_pin, onPin)
                    entry(if (row.favorite == true) R.string.sessions_unfavorite else R.string.sessions_favorite, onFavorite)
                    entry(if (row.archived == true) R.string.sessions_unarchive else R.string.sessions_archive, onArchive)
                    entry(R.string.sessions_detail_title, onDetail)
                    entry(R.string.sessions_story_graph, onStoryGraph)
                    entry(R.string.common_delete, onDelete)
                }
            }
        }
    }
}
