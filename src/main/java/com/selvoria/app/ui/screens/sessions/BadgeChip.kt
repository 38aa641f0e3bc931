/*
 * Draws a small badge whose text uses the given color and whose background is that color at 15%
 * opacity. The color defaults to the theme's onSurfaceVariant.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selvoria.app.ui.components.Badge

/** 会话卡片与详情页头部的小标签：[color] 为文字色，底色是它的淡色。 */
@Composable
fun BadgeChip(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Badge(text = text, backgroundColor = color.copy(alpha = 0.15f), contentColor = color)
}
