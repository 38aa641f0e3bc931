package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/** 设置主页卡片（服务器模式）：系统操作，让后端重新读取配置。 */
internal class SettingsSystemActionsCard(private val viewModel: SettingsViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SectionHeader(stringResource(R.string.settings_system_actions))
        Spacer(Modifier.height(8.dp))
        AboutRow(Icons.Filled.Refresh, MaterialTheme.colorScheme.primary, stringResource(R.string.settings_reload_config), "") {
            viewModel.reloadConfig()
        }
    }
}
