package com.selvoria.app.ui.screens.characters

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.local.generateCharacterFromIdea
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.importCharacter
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 角色列表页：角色、搜索词、导入角色卡。 */
class CharactersViewModel : BaseViewModel() {
    private val _characters = MutableStateFlow<List<CharacterPreset>>(emptyList())
    val characters: StateFlow<List<CharacterPreset>> = _characters.asStateFlow()

    /** 搜索词，匹配名称、描述与标签（不分大小写）。 */
    val searchQuery = MutableStateFlow("")

    init {
        load()
        // 编辑、删除、新建后刷新列表（编辑页以角色 id 通知）。
        viewModelScope.launch { ServiceContainer.characterChanged.collect { load() } }
    }

    fun load() = launchResult({ unified.listCharacters() }) { _characters.value = it }

    /** 列表里符合 [query] 的角色；空白的搜索词不筛选。 */
    fun filter(list: List<CharacterPreset>, query: String): List<CharacterPreset> {
        val q = query.trim()
        if (q.isEmpty()) return list
        return list.filter { c ->
            listOfNotNull(c.name, c.displayName, c.description).any { it.contains(q, ignoreCase = true) } ||
                c.tags.orEmpty().any { it.contains(q, ignoreCase = true) }
        }
    }

    /** AI 生成角色进行中。 */
    val generating = MutableStateFlow(false)

    /** 按一句设想经聊天模型生成角色并保存；成功后交出新角色的 id。 */
    fun aiGenerateCharacter(idea: String, onCreated: (String) -> Unit) {
        viewModelScope.launch {
            generating.value = true
            val saved = when (val r = localResult { unified.local.generateCharacterFromIdea(idea) }) {
                is Resource.Success -> unified.createCharacter(ServiceContainer.gson.toJsonTree(r.data))
                else -> r
            }
            generating.value = false
            when (saved) {
                is Resource.Success -> {
                    showToast(string(R.string.character_ai_generated, saved.data.name.orEmpty()))
                    load()
                    saved.data.id?.let(onCreated)
                }
                is Resource.Error -> _error.value = string(R.string.character_ai_generate_failed, saved.message)
                Resource.Loading -> Unit
            }
        }
    }

    /** 导入角色卡；出错时 [error] 是导入给出的原因。 */
    fun importCharacter(bytes: ByteArray, fileName: String) =
        launchResult({ unified.importCharacter(fileName, bytes) }) {
            showToast(string(R.string.character_imported, it.name.orEmpty()))
            load()
        }
}
