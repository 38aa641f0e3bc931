package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.data.local.AppMode

/** 设置主页卡片：运行模式与其子项。 */
internal class SettingsRunModeCard(private val onNavigate: (String) -> Unit, private val viewModel: SettingsViewModel, private val appMode: State<AppMode>) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SettingsRunModeEntry(onNavigate, viewModel, appMode)
    }
}
