package com.selvoria.app.ui.components

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * 以纯文本方式显示 Markdown：`代码`、**粗体**、*斜体* 转成样式，其余原样显示。
 * [enabled] 为 true 时文字可选中复制。
 */
@Composable
fun MarkdownText(
    content: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
    enabled: Boolean = true,
) {
    val codeBackground = MaterialTheme.colorScheme.surfaceVariant
    val text = remember(content, codeBackground) { markdownSpans(content, codeBackground) }
    if (enabled) {
        SelectionContainer(modifier) { Text(text, color = color, style = style) }
    } else {
        Text(text, modifier = modifier, color = color, style = style)
    }
}

// 代码片段先匹配，其中的 * 不再当作强调。
private val inlineMarkdown = Regex("`([^`\n]+)`|\\*\\*(.+?)\\*\\*|\\*([^*\\s][^*\n]*?)\\*")

internal fun markdownSpans(content: String, codeBackground: Color): AnnotatedString = buildAnnotatedString {
    var last = 0
    for (m in inlineMarkdown.findAll(content)) {
        append(content, last, m.range.first)
        val (code, bold, italic) = m.destructured
        when {
            code.isNotEmpty() -> pushStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeBackground))
            bold.isNotEmpty() -> pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            else -> pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
        }
        append(code.ifEmpty { bold.ifEmpty { italic } })
        pop()
        last = m.range.last + 1
    }
    append(content, last, content.length)
}
