/*
 * Adds a login section to a settings column: a hard-coded header, an 8 dp gap and one row, tinted
 * with the tertiary color, whose click navigates to the "wenku_login" route.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selvoria.app.ui.components.SectionHeader

@Composable
fun ColumnScope.SettingsLoginEntry(onNavigate: (String) -> Unit) {
    SectionHeader("轻小说")
    Spacer(Modifier.height(8.dp))
    // Title and subtitle are literal strings, not string resources; the click lambda is remembered
    // on onNavigate.
    AboutRow(
        Icons.AutoMirrored.Filled.MenuBook, MaterialTheme.colorScheme.tertiary,
        "wenku8 登录", "内置浏览器登录，自动保存 Cookie + UA",
        onClick = remember(onNavigate) { { onNavigate("wenku_login") } }
    )
}
