package com.selvoria.app.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.update.UpdateChecker

/** 界面语言：语言标签（"" 跟随系统）与其名称。 */
internal val LANGUAGES = listOf(
    "" to R.string.language_system,
    "zh" to R.string.language_chinese,
    "en" to R.string.language_english,
    "ja" to R.string.language_japanese,
    "ko" to R.string.language_korean,
)

/** 设置主页：各张卡片见 [SettingsScreenContent]；标题栏有返回与退出登录。 */
@Composable
fun SettingsScreen(onLogout: () -> Unit, onNavigate: (String) -> Unit, onBack: () -> Unit) {
    val viewModel: SettingsViewModel = viewModel()
    val context = LocalContext.current
    val activity = context as FragmentActivity
    val appLockState = remember { mutableStateOf(ServiceContainer.prefs.appLockEnabled) }
    val pendingAppLockState = remember { mutableStateOf<Boolean?>(null) }
    val showLanguagePickerState = remember { mutableStateOf(false) }
    // 验证通过才写入开关；取消或出错只清除待定状态，开关保持原样。
    val appLockPrompt = remember(activity) {
        AppLock.prompt(activity, onSuccess = {
            pendingAppLockState.value?.let { enable ->
                ServiceContainer.prefs.appLockEnabled = enable
                appLockState.value = enable
                Toast.makeText(context, if (enable) R.string.settings_app_lock_enabled else R.string.settings_app_lock_disabled, Toast.LENGTH_SHORT).show()
            }
            pendingAppLockState.value = null
        }, onEnd = { pendingAppLockState.value = null })
    }
    val updateState = viewModel.updateState.collectAsState()
    SettingsScaffold(
        title = stringResource(R.string.settings_title),
        onBack = onBack,
        actions = { IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, stringResource(R.string.settings_logout)) } },
    ) { padding ->
        // 开关显示的状态与请求改变的状态是同一个：只有验证通过后才改变。
        SettingsScreenContent(
            viewModel.error.collectAsState(), viewModel, onNavigate, viewModel.appMode.collectAsState(),
            remember { mutableStateOf(viewModel.serverUrl) }, pendingAppLockState, activity, context, appLockPrompt,
            appLockState, appLockState, showLanguagePickerState, viewModel.loading.collectAsState(), updateState,
        )(padding)
    }
    if (showLanguagePickerState.value) LanguagePicker(activity, showLanguagePickerState)
    UpdateDialog(viewModel, updateState.value)
}

/** 请求开关应用锁：先验证身份，结果在 [prompt] 的回调里写入；设备不支持验证时提示并不改变。 */
internal fun requestAppLockChange(
    appLockState: MutableState<Boolean>,
    pendingAppLockState: MutableState<Boolean?>,
    activity: FragmentActivity?,
    context: Context,
    prompt: BiometricPrompt,
    enable: Boolean,
) {
    if (enable == appLockState.value) return
    if (activity == null || !AppLock.canAuthenticate(context)) {
        Toast.makeText(context, R.string.settings_app_lock_unavailable, Toast.LENGTH_SHORT).show()
        return
    }
    pendingAppLockState.value = enable
    prompt.authenticate(
        AppLock.promptInfo(
            context.getString(R.string.settings_app_lock_auth_title),
            context.getString(if (enable) R.string.settings_app_lock_enable_auth_desc else R.string.settings_app_lock_disable_auth_desc),
        )
    )
}

/** 设置主页的入口行；系统设置与登录令牌只在服务器模式列出。 */
@Composable
internal fun ColumnScope.SettingsEntryRows(onNavigate: (String) -> Unit, server: Boolean) {
    val c = MaterialTheme.colorScheme
    SettingNavRow(Icons.Filled.Palette, c.primary, stringResource(R.string.style_title), "") { onNavigate("style_settings") }
    SettingNavRow(Icons.Filled.Settings, c.secondary, stringResource(R.string.settings_system_settings), stringResource(R.string.settings_system_settings_desc)) {
        onNavigate("system_settings")
    }
    if (server) SettingNavRow(Icons.Filled.VpnKey, c.tertiary, stringResource(R.string.logintokens_title), "") { onNavigate("login_tokens") }
    SettingNavRow(Icons.Filled.Key, c.tertiary, stringResource(R.string.apikeys_title), "") { onNavigate("api_keys") }
}

@Composable
private fun LanguagePicker(activity: FragmentActivity, show: MutableState<Boolean>) {
    val current = ServiceContainer.prefs.language
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.settings_language)) },
        text = {
            Column {
                LANGUAGES.forEach { (tag, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            show.value = false
                            if (tag != current) {
                                ServiceContainer.prefs.language = tag
                                Toast.makeText(activity, R.string.language_changed, Toast.LENGTH_SHORT).show()
                                activity.recreate()
                            }
                        }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = tag == current, onClick = null)
                        Text(stringResource(label), Modifier.padding(start = 8.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** 检查更新的结果：有新版本时显示说明与下载进度，下载完成即打开系统安装界面。 */
@Composable
private fun UpdateDialog(viewModel: SettingsViewModel, state: UpdateUiState) {
    val context = LocalContext.current
    val download = viewModel.downloadState.collectAsState().value
    LaunchedEffect(state) {
        when (state) {
            UpdateUiState.UpToDate -> Toast.makeText(context, R.string.update_no_new, Toast.LENGTH_SHORT).show()
            is UpdateUiState.Error -> Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
            else -> return@LaunchedEffect
        }
        viewModel.dismissUpdate()
    }
    LaunchedEffect(download) {
        if (download is DownloadUiState.Done) {
            runCatching { context.startActivity(UpdateChecker.installIntent(context, download.file)) }
                .onFailure { Toast.makeText(context, R.string.update_install_failed, Toast.LENGTH_LONG).show() }
        }
    }
    if (state !is UpdateUiState.Available) return
    val info = state.info
    AlertDialog(
        onDismissRequest = viewModel::dismissUpdate,
        title = { Text(stringResource(R.string.update_new_available, info.version)) },
        text = {
            Column {
                Text(stringResource(R.string.update_published_at, info.publishedAt), style = MaterialTheme.typography.bodySmall)
                Text(stringResource(R.string.update_release_notes), style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
                Text(info.notes, style = MaterialTheme.typography.bodyMedium)
                if (download is DownloadUiState.Downloading) {
                    Text(stringResource(R.string.update_downloading, download.percent), modifier = Modifier.padding(top = 8.dp))
                    LinearProgressIndicator(progress = { download.percent / 100f }, modifier = Modifier.fillMaxWidth())
                }
            }
        },
        confirmButton = {
            if (info.downloadUrl == null) {
                TextButton(onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.pageUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }) { Text(stringResource(R.string.update_open_in_browser)) }
            } else {
                TextButton(enabled = download !is DownloadUiState.Downloading, onClick = { viewModel.downloadUpdate(context, info) }) {
                    Text(stringResource(R.string.update_download))
                }
            }
        },
        dismissButton = { TextButton(onClick = viewModel::dismissUpdate) { Text(stringResource(R.string.common_cancel)) } },
    )
}
