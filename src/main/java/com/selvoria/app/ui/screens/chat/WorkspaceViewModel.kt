package com.selvoria.app.ui.screens.chat

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.deleteWorkspaceFile
import com.selvoria.app.data.repository.fetchWorkspaceFile
import com.selvoria.app.data.repository.listWorkspaceFiles
import com.selvoria.app.data.repository.uploadWorkspaceFile
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * 会话工作区页：当前目录的文件列表，上传、删除、下载与打开。路径都相对工作区根目录，
 * 根目录是空串。
 */
class WorkspaceViewModel(private val sessionId: String) : BaseViewModel() {
    private val _files = MutableStateFlow<List<WorkspaceFile>>(emptyList())
    val files: StateFlow<List<WorkspaceFile>> = _files

    private val _currentPath = MutableStateFlow("")
    val currentPath: StateFlow<String> = _currentPath

    private val _uploading = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = _uploading

    /** 点开的文件，页面按类型打开后清掉。 */
    private val _openingFile = MutableStateFlow<WorkspaceFile?>(null)
    val openingFile: StateFlow<WorkspaceFile?> = _openingFile

    init {
        refresh()
    }

    fun refresh() = launchResult({ unified.listWorkspaceFiles(sessionId, _currentPath.value) }) { list ->
        _files.value = list.map { it.toWorkspaceFile() }
    }

    fun openDirectory(path: String) {
        _currentPath.value = path
        refresh()
    }

    /** 目录就进入，文件交给页面打开。 */
    fun openFile(file: WorkspaceFile) {
        if (file.isDirectory) openDirectory(file.path) else _openingFile.value = file
    }

    fun clearOpeningFile() {
        _openingFile.value = null
    }

    /** 回到上一级目录；已在根目录时为 false（页面随即返回）。 */
    fun navigateUp(): Boolean {
        if (_currentPath.value.isBlank()) return false
        openDirectory(_currentPath.value.substringBeforeLast('/', ""))
        return true
    }

    /** 上传到当前目录。 */
    fun upload(context: Context, uri: Uri) {
        viewModelScope.launch {
            _uploading.value = true
            try {
                val (name, bytes) = withContext(Dispatchers.IO) { readPickedFile(context, uri) }
                val target = if (_currentPath.value.isBlank()) name else "${_currentPath.value}/$name"
                val part = MultipartBody.Part.createFormData("file", target, bytes.toRequestBody(modernGuessMime(name).toMediaTypeOrNull()))
                when (val r = unified.uploadWorkspaceFile(sessionId, part)) {
                    is Resource.Success -> {
                        showToast(string(R.string.workspace_uploaded, name))
                        refresh()
                    }
                    is Resource.Error -> _error.value = string(R.string.workspace_upload_failed, r.message)
                    Resource.Loading -> Unit
                }
            } catch (e: Exception) {
                _error.value = string(R.string.workspace_upload_failed, e.message.orEmpty())
            } finally {
                _uploading.value = false
            }
        }
    }

    fun delete(file: WorkspaceFile) = launchResult({ unified.deleteWorkspaceFile(sessionId, file.path) }) { refresh() }

    fun getDefaultDownloadFileName(file: WorkspaceFile): String = file.name

    suspend fun downloadFileForPreview(context: Context, file: WorkspaceFile): File? = prepareForOpen(context, file.path)

    /** 本机可读的文件：本地模式是工作区里的文件本身，服务器模式先下载到缓存。 */
    suspend fun prepareForOpen(context: Context, path: String): File? =
        (unified.fetchWorkspaceFile(sessionId, path, context.cacheDir) as? Resource.Success)?.data

    /** 存到用户在系统文档界面选的位置。 */
    suspend fun saveToUri(context: Context, file: WorkspaceFile, uri: Uri): Boolean {
        val local = prepareForOpen(context, file.path) ?: return false
        return withContext(Dispatchers.IO) {
            runCatching { context.contentResolver.openOutputStream(uri)!!.use { out -> local.inputStream().use { it.copyTo(out) } } }.isSuccess
        }
    }

    /** 存进公共下载目录，返回显示给用户的位置；失败为 null。 */
    suspend fun saveToDownloads(context: Context, file: WorkspaceFile): String? {
        val local = prepareForOpen(context, file.path) ?: return null
        return withContext(Dispatchers.IO) {
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                        put(MediaStore.Downloads.MIME_TYPE, modernGuessMime(file.name))
                    }
                    val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
                    context.contentResolver.openOutputStream(uri)!!.use { out -> local.inputStream().use { it.copyTo(out) } }
                    "${Environment.DIRECTORY_DOWNLOADS}/${file.name}"
                } else {
                    @Suppress("DEPRECATION")
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
                    local.copyTo(File(dir, file.name), overwrite = true).absolutePath
                }
            }.getOrNull()
        }
    }
}

private fun JsonObject.text(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

private fun JsonObject.toWorkspaceFile() = WorkspaceFile(
    name = text("name"),
    type = text("type"),
    size = get("size")?.takeUnless { it.isJsonNull }?.asLong ?: 0,
    path = text("path").ifBlank { text("name") },
    mimeType = text("mime_type"),
)
