/*
 * Draws the account section of the settings page from the app mode state and SettingsViewModel. It
 * shows the signed-in state, binds the chat input layout switch to the view model's stored mode,
 * and offers an update check against the installed version.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.data.local.ChatInputLayoutMode
import com.selvoria.app.ui.components.SectionHeader

/** 设置主页卡片：账号（本地模式或当前用户）、聊天输入布局与检查更新。 */
internal class SettingsAccountCard(private val appMode: State<AppMode>, private val viewModel: SettingsViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        val context = LocalContext.current
        SectionHeader(stringResource(R.string.settings_account))
        Spacer(Modifier.height(8.dp))
        // LOCAL shows the local mode label, and any other mode shows the current username. The
        // empty desc keeps this row to one line.
        SettingRowText(
            Icons.Filled.Person, MaterialTheme.colorScheme.primary,
            if (appMode.value == AppMode.LOCAL) stringResource(R.string.settings_local_mode)
            else stringResource(R.string.settings_current_user, viewModel.username),
            "", Modifier,
        )
        SettingSwitchRow(
            icon = Icons.Filled.Keyboard, iconTint = MaterialTheme.colorScheme.secondary,
            title = stringResource(R.string.chat_expand_actions), desc = "",
            checked = viewModel.chatInputLayout.collectAsState().value == ChatInputLayoutMode.EXPANDED, enabled = true,
            onCheckedChange = { viewModel.setChatInputLayout(if (it) ChatInputLayoutMode.EXPANDED else ChatInputLayoutMode.COMPACT) },
        )
        AboutRow(
            Icons.Filled.SystemUpdate, MaterialTheme.colorScheme.tertiary,
            stringResource(R.string.settings_check_update), stringResource(R.string.update_current_version, getAppVersion(context)),
        ) { viewModel.checkUpdate(getAppVersion(context)) }
    }
}
