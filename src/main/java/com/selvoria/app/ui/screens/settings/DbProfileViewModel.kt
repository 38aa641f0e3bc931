/*
 * Manages the .db files in the app's databases directory as profiles. load rebuilds the sorted
 * name list after every change. current starts from prefs.dbProfile and changes only when switchTo
 * succeeds.
 */
package com.selvoria.app.ui.screens.settings

import android.net.Uri
import android.os.Environment
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.PrefsManager
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import java.io.IOException

/** 数据库档案：databases/ 下的各个 .db 文件，可切换、导入、导出与删除（默认库和当前库不能删）。 */
class DbProfileViewModel : BaseViewModel() {
    private val context get() = ServiceContainer.appContext
    private val dir get() = context.getDatabasePath(PrefsManager.DEFAULT_DB).parentFile!!

    private val _profiles = MutableStateFlow<List<String>>(emptyList())
    val profiles: StateFlow<List<String>> = _profiles

    private val _current = MutableStateFlow(ServiceContainer.prefs.dbProfile)
    val current: StateFlow<String> = _current

    init {
        load()
    }

    fun load() {
        // The current name is added even if its file is absent, and then duplicates are removed.
        // For example, files a.db, a.db-wal and b.db with current c.db give [a.db, b.db, c.db].
        _profiles.value = (dir.listFiles()?.map { it.name }?.filter { it.endsWith(".db") }.orEmpty() + _current.value)
            .distinct().sorted()
    }

    fun switchTo(name: String) = launchResult({ localResult { ServiceContainer.switchDatabase(name) } }) {
        _current.value = name
        showToast(string(R.string.dbprofile_switched_to, name.removeSuffix(".db")))
        load()
    }

    /** 导入一个 SQLite 文件为新档案 [displayName].db。 */
    fun importFile(uri: Uri, displayName: String) = launchResult({
        localResult {
            // Characters other than ASCII word characters, hyphens and the given CJK range become
            // underscores, so "My Chat!" becomes My_Chat_.db. An existing profile with that name
            // is overwritten.
            val name = displayName.trim().ifEmpty { "imported" }.replace(Regex("[^\\w\\u4e00-\\u9fa5-]"), "_") + ".db"
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            // copyOf pads with zero bytes, so a file shorter than 15 bytes fails the header check
            // instead of throwing.
            if (!String(bytes.copyOf(15)).startsWith("SQLite format 3")) throw IOException(string(R.string.common_invalid_format))
            File(dir, name).writeBytes(bytes)
            name
        }
    }) { name ->
        showToast(string(R.string.dbprofile_import_file_success, name.removeSuffix(".db")))
        load()
    }

    /** 把当前库（先合并 WAL）复制到应用的下载目录。 */
    fun exportCurrent() = launchResult({
        localResult {
            ServiceContainer.localRepository.db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
            val src = context.getDatabasePath(_current.value)
            if (!src.exists()) throw IOException(string(R.string.dbprofile_export_no_db))
            // Falls back to filesDir when getExternalFilesDir returns null, and an earlier export
            // with the same name is replaced.
            val out = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, src.name)
            src.copyTo(out, overwrite = true).absolutePath
        }
    }) { path -> showToast(string(R.string.dbprofile_export_success, path)) }

    fun delete(name: String) {
        if (name == PrefsManager.DEFAULT_DB || name == _current.value) {
            _error.value = string(R.string.dbprofile_default_no_delete)
            return
        }
        // Each delete result is ignored, so missing companion files cause no error.
        listOf("", "-wal", "-shm", "-journal").forEach { File(dir, name + it).delete() }
        showToast(string(R.string.dbprofile_deleted))
        load()
    }
}
