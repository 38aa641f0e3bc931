/*
 * Measures storage and runs the cleanup actions behind the data maintenance screen. Cache and full
 * clears go through runAction, which shows loading, does the work on the IO dispatcher, reports a
 * toast or an error, and then calls refresh. exportRemote writes the remote data into the cache
 * and refreshes too, so the storage figures follow each change.
 */
package com.selvoria.app.ui.screens.settings

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** 数据维护：存储占用、清理缓存、清除本机全部数据，服务器模式另可导出远端数据。 */
class DataMaintenanceViewModel : BaseViewModel() {
    private val context get() = ServiceContainer.appContext
    val appMode: StateFlow<AppMode> = ServiceContainer.prefs.appMode

    private val _storageInfo = MutableStateFlow<StorageInfo?>(null)
    val storageInfo: StateFlow<StorageInfo?> = _storageInfo

    private val _exportResult = MutableStateFlow<String?>(null)
    val exportResult: StateFlow<String?> = _exportResult

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _storageInfo.value = withContext(Dispatchers.IO) {
                val cache = sizeOf(context.cacheDir)
                val db = dbFiles().sumOf { it.length() }
                // The total is cache plus filesDir plus the whole databases directory, so it
                // covers every profile: 2 MB of cache, 5 MB of files and 10 MB of databases give
                // 17 MB. Only the parent of the path from getDatabasePath is used.
                StorageInfo(cache, db, cache + sizeOf(context.filesDir) + sizeOf(context.getDatabasePath("x").parentFile!!))
            }
        }
    }

    fun clearCache() = runAction(R.string.maintenance_cache_cleared, R.string.maintenance_clear_cache_failed) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** 清空数据库各表与应用文件、缓存；指向已删文件的样式设置一并复位，设置本身保留。 */
    fun clearAllData() = runAction(R.string.maintenance_all_data_cleared, R.string.maintenance_clear_data_failed) {
        ServiceContainer.localRepository.db.clearAllTables()
        listOf(context.filesDir, context.cacheDir).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        val prefs = ServiceContainer.prefs
        // These resets run after the clears in the same block. If clearing throws, they are
        // skipped and the failure message is reported instead.
        prefs.setCustomFont(null, null)
        prefs.setChatBackground(null)
        if (prefs.fontFamily.value == "custom") prefs.setFontFamily("system")
    }

    /** 服务器模式：把远端数据导出为缓存里的 JSON 文件。 */
    fun exportRemote() = launchResult({ unified.remote.call { exportData() } }) { data ->
        val file = File(context.cacheDir, "selvoria-export-${System.currentTimeMillis()}.json")
        // The millisecond timestamp keeps each export from overwriting an earlier one.
        file.writeText(ServiceContainer.gson.toJson(data))
        _exportResult.value = string(R.string.maintenance_exported_to_cache, file.absolutePath)
        refresh()
    }

    /** 当前数据库档案的文件（含 -wal、-shm）。 */
    fun dbFiles(): List<File> {
        val db = context.getDatabasePath(ServiceContainer.prefs.dbProfile)
        // Missing companion files are filtered out, so refresh sums only files that exist.
        return listOf(db, File(db.path + "-wal"), File(db.path + "-shm")).filter { it.exists() }
    }

    private fun runAction(done: Int, failed: Int, block: () -> Unit) {
        viewModelScope.launch {
            _loading.value = true
            try {
                withContext(Dispatchers.IO) { block() }
                showToast(string(done))
            } catch (e: Exception) {
                _error.value = string(failed, e.message ?: e.javaClass.simpleName)
            }
            _loading.value = false
            // The catch does not rethrow, so loading is cleared and storage is re-read after
            // success and failure alike.
            refresh()
        }
    }

    private fun sizeOf(dir: File): Long = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
