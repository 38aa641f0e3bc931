package com.selvoria.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 主题里的成功、警示状态色（与 Color.kt 分文件，避免同名 getter 冲突）。 */
val successGreen = Color(0xFF4CAF50)
val warningAmber = WarningAmber

private val SelvoriaColors = darkColorScheme(
    primary = SelvoriaPrimary,
    background = SelvoriaDark,
    surface = SelvoriaSurface,
)

@Composable
fun SelvoriaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SelvoriaColors, content = content)
}
