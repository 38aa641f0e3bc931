/*
 * Holds the state and actions of the settings home page, reading and writing
 * ServiceContainer.prefs directly. Mode and server URL go straight to prefs. The chat input layout
 * is mirrored in a local StateFlow for the UI. Config reload and log fetch are remote calls made
 * through launchResult, and the log result is kept in systemLogs until closeSystemLogs clears it.
 * Update checks and downloads run in viewModelScope and publish their progress through updateState
 * and downloadState, which dismissUpdate resets together.
 */
package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.data.local.ChatInputLayoutMode
import com.selvoria.app.ui.BaseViewModel
import com.selvoria.app.update.UpdateChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 设置主页：运行模式、服务器地址、聊天输入布局、语言与检查更新。 */
class SettingsViewModel : BaseViewModel() {
    private val prefs = ServiceContainer.prefs

    /**
     * Exposed from prefs as it is, so switchMode compares against the current pref value.
     */
    val appMode: StateFlow<AppMode> = prefs.appMode
    /**
     * Getters, so each read returns the pref's current value rather than one captured at
     * construction.
     */
    val serverUrl: String get() = prefs.serverUrl
    val username: String get() = prefs.username

    /**
     * Seeded from prefs once; since the flow is private, only setChatInputLayout changes it
     * afterwards.
     */
    private val _chatInputLayout = MutableStateFlow(prefs.chatInputLayoutMode)
    val chatInputLayout: StateFlow<ChatInputLayoutMode> = _chatInputLayout

    private val _updateState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val updateState: StateFlow<UpdateUiState> = _updateState

    private val _downloadState = MutableStateFlow<DownloadUiState>(DownloadUiState.Idle)
    val downloadState: StateFlow<DownloadUiState> = _downloadState

    /** 切换运行模式；服务器模式没有令牌时登录态变为未登录，导航图随即转到登录页。 */
    fun switchMode(mode: AppMode) {
        // Choosing the current mode does nothing: no pref write, no toast, no login-state
        // notification.
        if (mode == appMode.value) return
        prefs.setAppMode(mode)
        showToast(string(if (mode == AppMode.LOCAL) R.string.settings_switched_to_local else R.string.settings_switched_to_server))
        // Counts as logged in in local mode or when a token exists; switching to server mode
        // without a token notifies false.
        ServiceContainer.notifyLoginState(prefs.isLocalMode || prefs.token != null)
    }

    fun saveServerUrl(url: String) {
        // Stored trimmed, so spaces typed around the address never reach the pref.
        prefs.serverUrl = url.trim()
        showToast(string(R.string.settings_server_url_updated))
    }

    fun setChatInputLayout(mode: ChatInputLayoutMode) {
        prefs.chatInputLayoutMode = mode
        _chatInputLayout.value = mode
    }

    /** 服务器模式：让后端重新读取配置。 */
    fun reloadConfig() = launchResult({ unified.remote.call { reloadConfig() } }) {
        showToast(string(R.string.settings_config_reloaded))
    }

    private val _systemLogs = MutableStateFlow<List<String>?>(null)
    /** 服务器模式的最近日志；null 为未打开日志窗口。 */
    val systemLogs: StateFlow<List<String>?> = _systemLogs

    /**
     * Each JSON element becomes one line. Primitives are read with asString, so a JSON string
     * "abc" shows as abc without quotes. Objects and arrays keep their JSON text.
     */
    fun loadSystemLogs() = launchResult({ unified.remote.call { recentLogs() } }) { lines ->
        _systemLogs.value = lines.map { if (it.isJsonPrimitive) it.asString else it.toString() }
    }

    fun closeSystemLogs() {
        // Setting null is what hides the log dialog in SettingsSystemLogsCard.
        _systemLogs.value = null
    }

    fun checkUpdate(currentVersion: String) {
        // Checking is set before the coroutine starts, so the UI shows it at once.
        _updateState.value = UpdateUiState.Checking
        viewModelScope.launch {
            _updateState.value = try {
                val info = UpdateChecker.fetchLatest()
                // Available only when isNewer says the fetched version is newer than the running
                // one; otherwise UpToDate.
                if (UpdateChecker.isNewer(info.version, currentVersion)) UpdateUiState.Available(info) else UpdateUiState.UpToDate
            } catch (e: Exception) {
                // A failure becomes an Error state carrying the exception message, or the
                // exception's class name when the message is null.
                UpdateUiState.Error(string(R.string.update_check_failed, e.message ?: e.javaClass.simpleName))
            }
        }
    }

    fun downloadUpdate(context: Context, info: UpdateChecker.ReleaseInfo) {
        // Starts at 0; the download callback replaces it with each progress value it reports.
        _downloadState.value = DownloadUiState.Downloading(0)
        viewModelScope.launch {
            try {
                val file = UpdateChecker.download(context, info) { _downloadState.value = DownloadUiState.Downloading(it) }
                _downloadState.value = DownloadUiState.Done(file)
            } catch (e: Exception) {
                // On failure the download state returns to Idle, and the message goes to the
                // inherited _error flow rather than to updateState.
                _downloadState.value = DownloadUiState.Idle
                _error.value = string(R.string.update_download_failed, e.message ?: e.javaClass.simpleName)
            }
        }
    }

    fun dismissUpdate() {
        // Both flows are cleared together, so a finished download or an error is dropped along
        // with the update result.
        _updateState.value = UpdateUiState.Idle
        _downloadState.value = DownloadUiState.Idle
    }
}
