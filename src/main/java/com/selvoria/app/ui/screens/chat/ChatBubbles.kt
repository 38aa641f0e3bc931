/*
 * Draws the pieces of the chat message list: an avatar with an icon fallback, a centred date chip,
 * a role badge, a collapsible scenario card, a bubble for stored messages and a bubble for the
 * reply still streaming in. Both message bubbles reuse ChatAvatar and share the same layout of a
 * 32dp avatar, an 8dp gap and a column capped at 300dp, so stored and live replies line up in the
 * list. MessageBubble keeps no state of its own apart from a remembered reasoning toggle, and
 * hands every tap and button back to its callbacks. StreamingAssistantBubble instead collects two
 * StateFlows itself, so it redraws on each preview update without the surrounding list having to
 * change.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.CallSplit
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.selvoria.app.R
import com.selvoria.app.data.model.Message
import com.selvoria.app.ui.components.resolveAvatarUrl
import kotlinx.coroutines.flow.StateFlow

// 消息列表的各种气泡：头像、日期条、角色标签、场景卡片、消息气泡与流式回复的气泡。

/** 圆形（[circle] 为 false 时圆角方形）头像；没有地址时画 [fallback] 图标。 */
@Composable
fun ChatAvatar(url: String?, size: Dp, circle: Boolean, fallback: ImageVector) {
    // The 8dp rounded square is used whenever circle is false; both bubbles in this file always
    // pass true.
    val shape = if (circle) CircleShape else RoundedCornerShape(8.dp)
    // The box is clipped before the background is drawn, so the tinted fill follows the circle or
    // square and shows behind the fallback icon and any transparent image pixels.
    Box(
        Modifier.size(size).clip(shape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        // A null model from resolveAvatarUrl is the only case that falls back to the icon; any
        // non-null value goes straight to Coil.
        val model = resolveAvatarUrl(url)
        if (model == null) {
            // The icon takes 60% of the box, so a 32dp avatar gets a 19.2dp icon with a tinted
            // ring around it.
            Icon(fallback, null, Modifier.size(size * 0.6f), tint = MaterialTheme.colorScheme.primary)
        } else {
            // Crop fills the whole shape and trims non-square images instead of leaving empty
            // bands.
            AsyncImage(model, null, Modifier.size(size), contentScale = ContentScale.Crop)
        }
    }
}

/** 换日处的日期条。 */
@Composable
fun DateSeparatorChip(label: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
        // RoundedCornerShape(50) is a percentage, so the chip has fully round ends whatever the
        // length of the label.
        Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)) {
            Text(
                label,
                Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** 搜索结果里的角色标签：我、AI 或系统。 */
@Composable
fun RoleBadge(role: String) {
    // The match is exact and case-sensitive: assistant, any unknown role and a differently cased
    // user all get the AI label, unlike roleLabel in the dialogs, which lowercases and also
    // accepts human.
    val label = when (role) {
        "user" -> stringResource(R.string.chat_role_user)
        "system" -> stringResource(R.string.chat_role_system)
        else -> stringResource(R.string.chat_ai_label)
    }
    Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)) {
        Text(label, Modifier.padding(horizontal = 6.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
    }
}

/** 列表顶部的场景卡片，点击展开场景全文；没有场景时不显示。 */
@Composable
fun BackgroundSettingCard(scenario: String?) {
    // Returning before the saved state is created means no expanded flag exists for a blank
    // scenario; whitespace-only text hides the card as well.
    if (scenario.isNullOrBlank()) return
    // rememberSaveable keeps the toggle across configuration changes, and it has no key, so a new
    // scenario shown in the same place keeps the previous expanded value.
    var expanded by rememberSaveable { mutableStateOf(false) }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
    ) {
        // clickable comes before padding, so the whole card, including its 12dp inset, is the tap
        // target.
        Column(Modifier.clickable { expanded = !expanded }.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.character_scenario), Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
                Icon(if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore, null, Modifier.size(18.dp))
            }
            AnimatedVisibility(expanded) {
                // The full text is drawn by a content holder built from the scenario; with makes
                // its Content member callable inside the animated block.
                with(ChatScreenBackgroundSettingContent(scenario)) { Content() }
            }
        }
    }
}

/**
 * 一条消息。用户消息靠右，助手消息靠左带头像（群聊显示发言者名字），系统与命令消息居中。点按交给
 * [onClick]（选择模式下切换选中，否则打开消息操作），长按进入选择模式（[onSelect]）。助手消息下有
 * 复制、重新生成（[onRetry]）与分支（[onSwitchToSession]）按钮；有语音功能时还有朗读（[onTts]）。
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    item: Message,
    ttsState: MessageTtsUiState?,
    assistantPortraitUrl: String?,
    assistantName: String?,
    showTts: Boolean,
    isAgentMode: Boolean,
    onClick: () -> Unit,
    onRetry: () -> Unit,
    onSwitchToSession: () -> Unit,
    copyText: () -> String,
    onDeleteCommand: (() -> Unit)?,
    selectionMode: Boolean,
    isSelected: Boolean,
    onSelect: () -> Unit,
    fallbackIcon: ImageVector,
    onTts: (() -> Unit)? = null,
) {
    // The clipboard is read here so the copy button can write to it directly, with no context.
    val clipboard = LocalClipboardManager.current
    // Only the exact role system gets centred, smaller text, while the user side comes from
    // item.isUser rather than from the role string.
    val isSystem = item.role == "system"
    // combinedClickable covers the full row width, so a tap beside the bubble also calls onClick
    // and a long press anywhere on the row calls onSelect.
    Row(
        Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onSelect).padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = when {
            item.isUser -> Arrangement.End
            isSystem -> Arrangement.Center
            else -> Arrangement.Start
        },
        verticalAlignment = Alignment.Top,
    ) {
        // The checkbox calls onSelect instead of setting a value, so ticking it and long-pressing
        // go through the same callback; it comes first in the row, before the avatar or the
        // bubble.
        if (selectionMode) Checkbox(checked = isSelected, onCheckedChange = { onSelect() })
        // Every message that is neither from the user nor a system message gets the avatar, not
        // only ones whose role is assistant.
        if (!item.isUser && !isSystem) {
            ChatAvatar(assistantPortraitUrl, 32.dp, true, fallbackIcon)
            Spacer(Modifier.width(8.dp))
        }
        // The 300dp cap makes long text wrap, while short messages shrink to their content.
        Column(
            Modifier.widthIn(max = 300.dp),
            horizontalAlignment = if (item.isUser) Alignment.End else Alignment.Start,
        ) {
            // The name is shown above every non-user message, system ones included, whenever it is
            // not blank.
            if (!assistantName.isNullOrBlank() && !item.isUser) {
                Text(assistantName, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
            }
            if (!item.reasoningContent.isNullOrBlank()) {
                // Keying on item.id sets the reasoning back to collapsed when this slot starts
                // showing a different message.
                val expanded = remember(item.id) { mutableStateOf(false) }
                Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
                    // The builder returns a composable that is invoked at once; its middle
                    // argument is fixed to false here, where the streaming bubble passes
                    // content.isEmpty().
                    ReasoningHeader(expanded, false, item)()
                }
                Spacer(Modifier.size(4.dp))
            }
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = when {
                    // User bubbles use primary at 85% opacity and pair it with onPrimary text
                    // below.
                    item.isUser -> MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)
                    isSystem -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    else -> MaterialTheme.colorScheme.surfaceVariant
                },
            ) {
                // Blank content is swapped for the empty-message string, so a reply made only of
                // whitespace still shows a readable bubble; onTts, which may be null, is passed on
                // as the regenerate hook for audio.
                MultimediaContent(
                    content = item.displayContent.ifBlank { stringResource(R.string.chat_empty_message) },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    textColor = if (item.isUser) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    style = if (isSystem) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                    ttsState = ttsState,
                    onRegenerateTts = onTts,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // compactTime may return null, in which case no time is drawn but the buttons
                // still follow.
                compactTime(item.timestamp)?.let {
                    Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Copy, retry and fork appear only for the exact role assistant, only outside
                // selection mode and only when source is null, so replies with a source get none
                // of them.
                if (item.role == "assistant" && !selectionMode && item.source == null) {
                    // copyText is called when the button is pressed, not during composition, so
                    // the copied string can differ from displayContent and is built only when
                    // needed.
                    SmallAction(Icons.Outlined.ContentCopy, stringResource(R.string.chat_copy)) { clipboard.setText(AnnotatedString(copyText())) }
                    SmallAction(Icons.Outlined.Refresh, stringResource(R.string.chat_regenerate), onRetry)
                    SmallAction(Icons.AutoMirrored.Outlined.CallSplit, stringResource(R.string.chat_fork), onSwitchToSession)
                    // The speaker button needs all three: the setting on, not agent mode and a
                    // non-null callback; the default null hides it.
                    if (showTts && !isAgentMode && onTts != null) {
                        SmallAction(Icons.Outlined.VolumeUp, stringResource(R.string.chat_media_play), onTts)
                    }
                }
                // Delete does not depend on role or selection mode; it shows whenever the caller
                // passes a callback.
                if (onDeleteCommand != null) SmallAction(Icons.Outlined.Delete, stringResource(R.string.common_delete), onDeleteCommand)
            }
        }
    }
}

/**
 * A compact 28dp button with a 15dp muted icon, so several actions fit in one line beside the
 * timestamp.
 */
@Composable
private fun SmallAction(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(28.dp)) {
        Icon(icon, description, Modifier.size(15.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * 正在流式输出的回复：内容与推理各读自己的预览流；推理在出内容前展开。
 */
@Composable
fun StreamingAssistantBubble(
    item: Message,
    contentPreviewFlow: StateFlow<String>,
    reasoningPreviewFlow: StateFlow<String>,
    assistantPortraitUrl: String?,
    showTts: Boolean,
    isAgentMode: Boolean,
    fallbackIcon: ImageVector,
    sessionId: String,
) {
    // Each flow is collected separately, so every new preview chunk redraws only this bubble; item
    // supplies only the fields these flows do not carry.
    val content by contentPreviewFlow.collectAsState()
    val reasoning by reasoningPreviewFlow.collectAsState()
    // This row has no click handling, checkbox or action buttons, so the reply cannot be selected
    // or acted on while it streams.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.Top) {
        ChatAvatar(assistantPortraitUrl, 32.dp, true, fallbackIcon)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.widthIn(max = 300.dp)) {
            // The panel appears with the first reasoning text; the check is isNotEmpty, so
            // whitespace alone is enough to show it.
            if (reasoning.isNotEmpty()) {
                // The panel starts expanded, and keying on sessionId resets it only when the
                // session changes, so a collapse by the user survives later chunks in the same
                // session.
                val expanded = remember(sessionId) { mutableStateOf(true) }
                Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
                    // The live reasoning is put into a copy of the item on every update, so the
                    // header always shows the current text without changing the original message.
                    ReasoningHeader(expanded, content.isEmpty(), item.copy(reasoningContent = reasoning))()
                }
                Spacer(Modifier.size(4.dp))
            }
            Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                // Until the first content character arrives, the thinking string shows in the
                // muted colour; after that the plain text shows in onSurface, and no media is
                // rendered while streaming.
                Text(
                    content.ifEmpty { stringResource(R.string.chat_ai_thinking) },
                    Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (content.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
