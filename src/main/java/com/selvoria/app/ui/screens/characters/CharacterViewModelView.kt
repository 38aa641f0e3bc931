package com.selvoria.app.ui.screens.characters

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.deleteCharacter
import com.selvoria.app.data.repository.getCharacter
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** 角色查看页：读入角色，导出 JSON，删除，以它新建会话。 */
class CharacterViewModelView : BaseViewModel() {
    private val _character = MutableStateFlow<CharacterPreset?>(null)
    val character: StateFlow<CharacterPreset?> = _character.asStateFlow()

    private var characterId: String? = null

    init {
        // 从编辑页回来时显示改过的内容。
        viewModelScope.launch {
            ServiceContainer.characterChanged.collect { id -> if (id == characterId) load(id) }
        }
    }

    fun load(id: String) {
        characterId = id
        launchResult({ unified.getCharacter(id) }) { _character.value = it }
    }

    /**
     * 把角色写成 JSON 文件（导入 .json 能读回），放在应用的外部文件目录 exports/ 下；
     * 返回文件路径，失败时提示并返回 null。
     */
    suspend fun exportToJson(context: Context): String? {
        val preset = _character.value ?: return null
        return try {
            withContext(Dispatchers.IO) {
                val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "exports").apply { mkdirs() }
                // 文件名里去掉路径分隔符等不能用的字符。
                val base = (preset.name ?: preset.id ?: "character").replace(Regex("[\\\\/:*?\"<>|]"), "_")
                val file = File(dir, "$base.json")
                file.writeText(GsonBuilder().setPrettyPrinting().create().toJson(preset.copy(id = null)))
                file.absolutePath
            }
        } catch (e: Exception) {
            showToast(string(R.string.character_export_failed_msg, e.message ?: e.javaClass.simpleName))
            null
        }
    }

    fun delete(onDone: () -> Unit) {
        val id = characterId ?: return
        launchResult({ unified.deleteCharacter(id) }) {
            showToast(string(R.string.character_deleted))
            ServiceContainer.notifyCharacterChanged(id)
            onDone()
        }
    }

    /** 以这个角色新建会话（会话名即角色名），成功后交出会话 id；失败时 [onFailed]。 */
    fun createSession(onCreated: (String) -> Unit, onFailed: () -> Unit) {
        val preset = _character.value ?: return onFailed()
        viewModelScope.launch {
            val name = preset.displayName ?: preset.name.orEmpty()
            val request = CreateSessionRequest(
                name = name,
                type = "character",
                creator = ServiceContainer.prefs.username.ifBlank { null },
                characterId = preset.id,
            )
            when (val r = unified.createSession(request)) {
                is Resource.Success -> onCreated(r.data.id)
                is Resource.Error -> { _error.value = r.message; onFailed() }
                Resource.Loading -> Unit
            }
        }
    }
}
