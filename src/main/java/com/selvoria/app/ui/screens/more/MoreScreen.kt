/*
 * Draws the More tab as one scrolling list: a heading, a user card holding the logout button, then
 * one card per MoreEntry. No navigation happens here. Each card hands its route to onNavigate, and
 * the logout button calls onLogout. The run mode read from prefs picks the user card text and the
 * descriptions of the AI config and extensions entries.
 */
package com.selvoria.app.ui.screens.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.navigation.Routes

/** 「更多」页的一个入口：标题、说明与要打开的路由。 */
private data class MoreEntry(val icon: ImageVector, val title: Int, val desc: Int, val route: String)

/**
 * 底栏「更多」页：当前用户、各二级页入口与退出登录。
 * 入口经 [onNavigate] 打开路由；AI 配置与扩展的说明随运行模式（本地/服务器）而不同。
 */
@Composable
fun MoreScreen(onNavigate: (String) -> Unit, onLogout: () -> Unit) {
    /**
     * Both the mode and the username come straight from prefs each time the screen composes.
     */
    val prefs = ServiceContainer.prefs
    val local = prefs.isLocalMode
    /**
     * The order here is the display order. title and desc are string resource ids that are
     * resolved when drawn. Each route also serves as the item key, so two entries with the same
     * route would give duplicate LazyColumn keys, which Compose does not allow.
     */
    val entries = listOf(
        MoreEntry(Icons.Filled.Settings, R.string.more_settings, R.string.more_settings_desc, Routes.SETTINGS),
        MoreEntry(Icons.Filled.History, R.string.more_state_history, R.string.more_state_history_desc, Routes.STATE_HISTORY),
        MoreEntry(
            Icons.Filled.SmartToy, R.string.more_ai_config_center,
            if (local) R.string.more_ai_config_desc_local else R.string.more_ai_config_desc_server, Routes.AI_CONFIG_CENTER,
        ),
        MoreEntry(Icons.Filled.Memory, R.string.more_role_memory, R.string.more_role_memory_desc, Routes.MEMORY),
        // Routes 没有风格设置的常量，NavGraph 以字面量 "style_settings" 注册。
        MoreEntry(Icons.Filled.Palette, R.string.more_style_settings, R.string.more_style_settings_desc, "style_settings"),
        MoreEntry(Icons.Filled.Storage, R.string.more_db_management, R.string.more_db_management_desc, Routes.DB_PROFILE),
        MoreEntry(
            Icons.Filled.Extension, R.string.more_extensions,
            if (local) R.string.more_extensions_desc_local else R.string.more_extensions_desc_server, Routes.EXTENSIONS,
        ),
    )
    /**
     * The heading and the user card are unkeyed items; only the entry cards are keyed by route.
     */
    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        // 底部留出底栏的高度。
        contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // Page heading in bold headlineSmall.
            Text(stringResource(R.string.more_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        item {
            GlassCard(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Icons that sit beside text use a null contentDescription, so screen readers
                    // announce only the text.
                    Icon(Icons.Filled.Person, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                        Text(stringResource(R.string.more_current_user), style = MaterialTheme.typography.labelMedium)
                        // 本地模式没有账号：显示运行模式。
                        Text(
                            if (local) stringResource(R.string.settings_local_mode) else prefs.username,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // 退出登录放在用户卡片里，不必滚到列表底部。
                    OutlinedButton(onClick = onLogout) {
                        // The logout icon is decorative; the label beside it carries the meaning.
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
                        Text(stringResource(R.string.more_logout), modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        }
        // This forEach runs inside the LazyListScope builder and adds one item per entry.
        entries.forEach { e ->
            item(key = e.route) {
                // The whole card is the click target, and it passes the entry's route unchanged to
                // onNavigate.
                GlassCard(Modifier.fillMaxWidth().clickable { onNavigate(e.route) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(e.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                            Text(stringResource(e.title), style = MaterialTheme.typography.titleMedium)
                            Text(
                                stringResource(e.desc),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The trailing arrow is decorative and marks the card as a link to another
                        // page.
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
                    }
                }
            }
        }
    }
}
