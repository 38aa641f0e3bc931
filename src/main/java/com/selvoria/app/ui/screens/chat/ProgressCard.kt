package com.selvoria.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.model.ThinkingStep

/** 推理内容超过这个长度时只显示最后这么多字符。 */
private const val THINKING_LIMIT = 20_000

/**
 * 进度卡片（Agent 执行过程、本地命令）：标题与状态，展开后列出各步骤，点步骤看详情。
 * [isLatestBrowserStage] 是最新的一张卡片，它的标题加粗显示。
 */
@Composable
fun ProgressCard(
    card: ThinkingCard,
    msgId: String?,
    expanded: Boolean,
    isLatestBrowserStage: Boolean,
    onToggle: (Boolean) -> Unit,
    onStepClick: (ThinkingStep) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 3.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    ) {
        Column(Modifier.padding(10.dp)) {
            Row(Modifier.fillMaxWidth().clickable { onToggle(!expanded) }, verticalAlignment = Alignment.CenterVertically) {
                StatusIcon(card.status)
                Spacer(Modifier.width(8.dp))
                Text(
                    card.title.ifBlank { card.id },
                    Modifier.weight(1f),
                    style = if (isLatestBrowserStage) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Icon(if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore, null, Modifier.size(18.dp))
            }
            AnimatedVisibility(expanded) {
                Column(Modifier.padding(top = 6.dp)) {
                    card.steps.forEach { step ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onStepClick(step) }.padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            StatusIcon(step.status)
                            Spacer(Modifier.width(8.dp))
                            Column(Modifier.weight(1f)) {
                                Text(step.title, style = MaterialTheme.typography.bodySmall)
                                step.detail?.takeIf { it.isNotBlank() }?.let {
                                    Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StatusIcon(status: String) = when (status) {
    "running" -> CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
    "error" -> Icon(Icons.Outlined.ErrorOutline, status, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
    else -> Icon(Icons.Outlined.CheckCircle, status, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
}

/** 步骤详情的一节：带可选图标的标题与正文（思考过程用斜体，参数与结果用小字）。 */
@Composable
fun StepDetailSection(title: String, content: String, icon: ImageVector? = null, italic: Boolean = false, isCode: Boolean = false) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            icon?.let {
                Icon(it, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(6.dp))
            }
            Text(title, style = MaterialTheme.typography.labelLarge, fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal)
        }
        Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)) {
            StepDetailSectionText(isCode, content)()
        }
    }
}

/** 一个步骤的详情对话框。 */
@Composable
fun StepDetailDialog(step: ThinkingStep, onDismiss: () -> Unit) {
    val thinking = step.thinkingContent
    val truncated = (thinking?.length ?: 0) > THINKING_LIMIT
    val hasAny = listOf(step.detail, thinking, step.argumentsJson, step.fullResultJson).any { !it.isNullOrBlank() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(step.title) },
        text = {
            Column {
                StepDetailDialogContent(hasAny, step.detail, if (truncated) thinking?.takeLast(THINKING_LIMIT) else thinking, truncated, step.argumentsJson, step.fullResultJson)(this)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}
