/*
 * A Surface with a translucent surface color and a faint white border, holding its content in a
 * padded Column. The corner radius and padding arrive as Int and are converted to dp inside.
 */
package com.selvoria.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 半透明圆角卡片。[cornerRadius] 与 [padding] 以 dp 计（调用处传 Int）；内容按列排列。
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Int = 16,
    padding: Int = 16,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape is used for the Surface, so the border follows the same corners as the background.
    val shape = RoundedCornerShape(cornerRadius.dp)
    Surface(
        modifier = modifier,
        shape = shape,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.72f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.08f)),
    ) {
        // The padding sits inside the Surface, so the caller's modifier sizes the whole card
        // rather than the content area.
        Column(modifier = Modifier.padding(padding.dp), content = content)
    }
}
