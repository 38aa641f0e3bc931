/*
 * Shows the local-mode settings entries, with server set to false, followed by the login entry,
 * separated by 12dp.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 设置主页卡片（本地模式）：各设置页入口与 wenku8 登录。 */
internal class SettingsLocalEntriesCard(private val onNavigate: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SettingsEntryRows(onNavigate, server = false)
        Spacer(Modifier.height(12.dp))
        SettingsLoginEntry(onNavigate)
    }
}
