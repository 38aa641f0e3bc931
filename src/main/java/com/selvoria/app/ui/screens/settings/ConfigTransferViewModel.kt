package com.selvoria.app.ui.screens.settings

import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.BackupCrypto
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 配置导出 / 导入：设置项与本地 AI 模型配置写成一个 JSON 文件（填了密码则加密），
 * 导入时读回；不覆盖时跳过本机已有 id 的模型。
 */
class ConfigTransferViewModel : BaseViewModel() {
    private val local get() = ServiceContainer.localRepository

    private val _exportedFile = MutableStateFlow<File?>(null)
    /** 最近一次导出的文件（在缓存里，界面据此发起分享）。 */
    val exportedFile: StateFlow<File?> = _exportedFile

    private val _selectedFile = MutableStateFlow<Uri?>(null)
    val selectedFile: StateFlow<Uri?> = _selectedFile

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun selectFile(uri: Uri?) {
        _selectedFile.value = uri
    }

    fun export(password: String) = launchResult({
        localResult {
            val root = JsonObject().apply {
                addProperty("format", FORMAT)
                addProperty("version", 1)
                add("settings", local.gson.toJsonTree(ServiceContainer.prefs.exportSettings()))
                add("ai_models", local.gson.toJsonTree(local.aiModelDao.listAll()))
            }
            val bytes = root.toString().toByteArray().let { if (password.isEmpty()) it else BackupCrypto.encrypt(it, password) }
            val name = "selvoria-config-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) +
                if (password.isEmpty()) ".json" else ".json.enc"
            File(ServiceContainer.appContext.cacheDir, "downloads/$name").apply { parentFile?.mkdirs(); writeBytes(bytes) }
        }
    }) { file ->
        _exportedFile.value = file
        _message.value = string(R.string.transfer_exported_to_cache, file.absolutePath)
    }

    fun import(password: String, overwrite: Boolean) {
        // 每次导入的结果（成功或失败）替换上一次的。
        _message.value = null
        clearError()
        val uri = _selectedFile.value ?: return run { _error.value = string(R.string.transfer_select_file_first) }
        launchResult({
            localResult {
                val raw = ServiceContainer.appContext.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                // 解不开（密码错或文件不对）按读不出处理。
                val text = if (password.isEmpty()) String(raw) else runCatching { String(BackupCrypto.decrypt(raw, password)) }.getOrDefault("")
                val root = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                    ?.takeIf { it.get("format")?.asString == FORMAT } ?: error(string(R.string.transfer_read_file_failed))
                root.getAsJsonObject("settings")?.let {
                    ServiceContainer.prefs.importSettings(local.gson.fromJson(it, object : TypeToken<Map<String, Any?>>() {}.type))
                }
                val models: List<LocalAiModelEntity> =
                    local.gson.fromJson(root.getAsJsonArray("ai_models") ?: return@localResult 0, object : TypeToken<List<LocalAiModelEntity>>() {}.type)
                models.count { m -> (overwrite || local.aiModelDao.getById(m.id) == null).also { if (it) local.aiModelDao.upsert(m) } }
            }
        }) { count ->
            _message.value = string(R.string.transfer_import_success, string(R.string.transfer_import_configs_suffix, count))
        }
    }

    companion object {
        private const val FORMAT = "selvoria-config"
    }
}
