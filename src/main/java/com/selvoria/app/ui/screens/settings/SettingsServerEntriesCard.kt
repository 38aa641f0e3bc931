package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable


/** 设置主页卡片（服务器模式）：各设置页入口，含系统设置与登录令牌。 */
internal class SettingsServerEntriesCard(private val onNavigate: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SettingsEntryRows(onNavigate, server = true)
    }
}
