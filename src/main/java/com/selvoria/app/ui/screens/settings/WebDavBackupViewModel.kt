/*
 * Keeps the WebDAV config in a flow seeded from the preferences, and runs connection tests,
 * backup, listing, restore and incremental sync. Backup, list, restore and sync all read
 * _config.value, which is the last saved config, not the unsaved screen fields. testConnection is
 * the exception: it uses the values passed in. Remote operations go through run, which turns a
 * failure into a localized message.
 */
package com.selvoria.app.ui.screens.settings

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalWebDavBackupManager
import com.selvoria.app.data.local.LocalWebDavSyncScheduler
import com.selvoria.app.data.model.WebDavConfig
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** WebDAV 备份：保存配置（启用时排定定期增量同步）、测试连接、整库备份 / 列表 / 恢复与增量同步。 */
class WebDavBackupViewModel : BaseViewModel() {
    private val prefs = ServiceContainer.prefs
    /**
     * A custom getter, so every access builds a new manager from the current container services.
     */
    private val manager get() = LocalWebDavBackupManager(ServiceContainer.localRepository, prefs, ServiceContainer.network.client)

    private val _config = MutableStateFlow(prefs.webDavConfig)
    val config: StateFlow<WebDavConfig> = _config

    private val _testResult = MutableStateFlow<String?>(null)
    /** 测试连接的结果：成功为 webdav_connection_success 的文字，失败为带原因的文字。 */
    val testResult: StateFlow<String?> = _testResult

    private val _backups = MutableStateFlow<List<LocalWebDavBackupManager.RemoteBackup>>(emptyList())
    val backups: StateFlow<List<LocalWebDavBackupManager.RemoteBackup>> = _backups

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun saveConfig(enabled: Boolean, url: String, username: String, password: String, encryptionPassword: String) {
        // The URL and username are trimmed; both passwords are stored exactly as typed.
        val cfg = WebDavConfig(enabled, url.trim(), username.trim(), password, encryptionPassword)
        prefs.webDavConfig = cfg
        _config.value = cfg
        // The scheduler is reconfigured with the enabled flag on every save, whether it changed or
        // not.
        LocalWebDavSyncScheduler.configure(ServiceContainer.appContext, enabled)
        showToast(string(R.string.webdav_config_saved))
    }

    fun testConnection(url: String, username: String, password: String) {
        // Clearing first hides the previous result while the new test runs.
        _testResult.value = null
        viewModelScope.launch {
            _loading.value = true
            // Only url, username and password are set; the other WebDavConfig fields keep their
            // defaults. The test uses these inputs, so the config does not need to be saved first.
            val r = localResult { manager.testConnection(WebDavConfig(url = url.trim(), username = username.trim(), password = password)) }
            // Only Resource.Error counts as failure; any other result shows the success text.
            _testResult.value = if (r is Resource.Error) string(R.string.webdav_connection_failed, r.message) else string(R.string.webdav_connection_success)
            _loading.value = false
        }
    }

    /**
     * Backs up with the saved config. On success it shows the returned name and refreshes the list
     * so the new file appears.
     */
    fun backup() = run(R.string.webdav_backup_failed, { manager.backup(_config.value) }) { name ->
        _message.value = string(R.string.webdav_backup_success, name)
        refreshBackups()
    }

    /**
     * Listing failures reuse the backup-failed text.
     */
    fun refreshBackups() = run(R.string.webdav_backup_failed, { manager.listBackups(_config.value) }) { _backups.value = it }

    /**
     * A successful restore only sets a message here; no local state is reloaded.
     */
    fun restore(name: String) = run(R.string.webdav_sync_failed, { manager.restore(_config.value, name) }) {
        _message.value = string(R.string.webdav_sync_success)
    }

    fun syncIncremental() = run(R.string.webdav_incremental_failed, { manager.syncIncremental(_config.value) }) {
        // pushed and pulled are the counts returned by the sync, shown in that order.
        _message.value = string(R.string.webdav_incremental_result, it.pushed, it.pulled)
    }

    // 失败时把原因套进 [failed] 的文字，显示在错误横幅里。
    private fun <T> run(failed: Int, action: suspend () -> T, onSuccess: (T) -> Unit) = launchResult({
        // localResult wraps the action. An Error is replaced with the failed text holding the
        // original message; any other result is passed to launchResult unchanged, together with
        // onSuccess.
        when (val r = localResult { action() }) {
            is Resource.Error -> Resource.Error(string(failed, r.message))
            else -> r
        }
    }, onSuccess)
}
