package com.selvoria.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import com.selvoria.app.ServiceContainer
import java.io.File

/** 主题里的成功状态色。 */
val successGreen = Color(0xFF4CAF50)

private val SelvoriaColors = darkColorScheme(
    primary = SelvoriaPrimary,
    background = SelvoriaDark,
    surface = SelvoriaSurface,
)

/** 样式设置里选的聊天背景图（应用内文件路径），null 为无；聊天页据此绘制背景。 */
val LocalChatBackground = staticCompositionLocalOf<String?> { null }

/** 应用主题；样式设置（字号缩放、文字颜色、字体、聊天背景）从偏好读取，改动即时生效。 */
@Composable
fun SelvoriaTheme(content: @Composable () -> Unit) {
    val prefs = ServiceContainer.prefs
    val fontScale by prefs.fontScale.collectAsState()
    val fontColor by prefs.fontColorOverride.collectAsState()
    val family by prefs.fontFamily.collectAsState()
    val customFont by prefs.customFontPath.collectAsState()
    val background by prefs.chatBackground.collectAsState()
    val fontFamily = remember(family, customFont) {
        when (family) {
            "serif" -> FontFamily.Serif
            "monospace" -> FontFamily.Monospace
            "custom" -> customFont?.let(::File)?.takeIf { it.exists() }?.let { runCatching { FontFamily(Font(it)) }.getOrNull() }
            else -> null
        }
    }
    val textColor = fontColor?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }
    val colors = if (textColor == null) SelvoriaColors else SelvoriaColors.copy(onSurface = textColor, onBackground = textColor)
    val density = LocalDensity.current
    CompositionLocalProvider(
        LocalDensity provides Density(density.density, density.fontScale * fontScale),
        LocalChatBackground provides background,
    ) {
        MaterialTheme(colorScheme = colors, typography = fontFamily?.let(::typographyWith) ?: Typography(), content = content)
    }
}

private fun typographyWith(f: FontFamily) = Typography().run {
    Typography(
        displayLarge.copy(fontFamily = f), displayMedium.copy(fontFamily = f), displaySmall.copy(fontFamily = f),
        headlineLarge.copy(fontFamily = f), headlineMedium.copy(fontFamily = f), headlineSmall.copy(fontFamily = f),
        titleLarge.copy(fontFamily = f), titleMedium.copy(fontFamily = f), titleSmall.copy(fontFamily = f),
        bodyLarge.copy(fontFamily = f), bodyMedium.copy(fontFamily = f), bodySmall.copy(fontFamily = f),
        labelLarge.copy(fontFamily = f), labelMedium.copy(fontFamily = f), labelSmall.copy(fontFamily = f),
    )
}
