package com.selvoria.app.ui.screens.characters

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.generatePortrait
import com.selvoria.app.data.local.savePortraitLocal
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.data.repository.deleteCharacter
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.getCharacter
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.data.repository.updateCharacter
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 角色编辑页（character/{id}，id 为 "new" 时新建）。每个字段一个可写的状态，保存时合成
 * [CharacterPreset]：标签逗号分隔，备选开场白一行一条，初始状态（六个维度与心情）存入 state。
 */
class CharacterViewModel : BaseViewModel() {
    val name = mutableStateOf("")
    val description = mutableStateOf("")
    val avatar = mutableStateOf("")
    val portrait = mutableStateOf("")
    val basicInfo = mutableStateOf("")
    val personality = mutableStateOf("")
    val firstMessage = mutableStateOf("")
    val alternateGreetings = mutableStateOf("")
    val scenario = mutableStateOf("")
    val dialogExamples = mutableStateOf("")
    val responseFormat = mutableStateOf("")
    val rulesText = mutableStateOf("")
    val systemPrompt = mutableStateOf("")
    val tagsText = mutableStateOf("")
    val mood = mutableStateOf("")
    val affection = mutableIntStateOf(DEFAULT_DIM)
    val trust = mutableIntStateOf(DEFAULT_DIM)
    val familiarity = mutableIntStateOf(DEFAULT_DIM)
    val dependency = mutableIntStateOf(DEFAULT_DIM)
    val security = mutableIntStateOf(DEFAULT_DIM)
    val jealousy = mutableIntStateOf(DEFAULT_DIM)

    /** 正在编辑的角色 id；新建时为 null，保存后是新角色的 id。 */
    var characterId: String? = null
        private set

    private val dims: List<Pair<String, MutableState<Int>>>
        get() = listOf(
            "affection" to affection, "trust" to trust, "familiarity" to familiarity,
            "dependency" to dependency, "security" to security, "jealousy" to jealousy,
        )

    fun load(id: String) {
        if (id == "new" || id.isBlank()) {
            if (mood.value.isEmpty()) mood.value = string(R.string.character_default_mood)
            return
        }
        characterId = id
        launchResult({ unified.getCharacter(id) }) { fill(it) }
    }

    private fun fill(c: CharacterPreset) {
        name.value = c.name.orEmpty()
        description.value = c.description.orEmpty()
        avatar.value = c.avatar.orEmpty()
        portrait.value = c.portrait.orEmpty()
        basicInfo.value = c.basicInfo.orEmpty()
        personality.value = c.personality.orEmpty()
        firstMessage.value = c.firstMessage.orEmpty()
        alternateGreetings.value = c.alternateGreetings.orEmpty().joinToString("\n")
        scenario.value = c.scenario.orEmpty()
        dialogExamples.value = c.exampleDialogues.orEmpty()
        responseFormat.value = c.responseFormat.orEmpty()
        rulesText.value = c.rules.orEmpty()
        systemPrompt.value = c.systemPrompt.orEmpty()
        tagsText.value = c.tags.orEmpty().joinToString(", ")
        val state = c.state?.takeIf { it.isJsonObject }?.asJsonObject
        mood.value = state?.get("mood")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        dims.forEach { (key, holder) ->
            holder.value = state?.get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: DEFAULT_DIM
        }
    }

    private fun toPreset(): CharacterPreset {
        val state = JsonObject().apply {
            addProperty("mood", mood.value.trim())
            dims.forEach { (key, holder) -> addProperty(key, holder.value) }
        }
        return CharacterPreset(
            name = name.value.trim(),
            displayName = name.value.trim(),
            description = description.value,
            avatar = avatar.value.trim(),
            portrait = portrait.value.trim(),
            tags = tagsText.value.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() },
            basicInfo = basicInfo.value,
            personality = personality.value,
            scenario = scenario.value,
            firstMessage = firstMessage.value,
            alternateGreetings = alternateGreetings.value.lines().map { it.trim() }.filter { it.isNotEmpty() },
            exampleDialogues = dialogExamples.value,
            responseFormat = responseFormat.value,
            rules = rulesText.value,
            state = state,
            systemPrompt = systemPrompt.value,
        )
    }

    /** 保存；名称为空时只提示。成功后通知列表与查看页，并交出角色 id。 */
    fun save(onDone: (String) -> Unit) {
        if (name.value.isBlank()) {
            showToast(string(R.string.character_name_required))
            return
        }
        val preset = toPreset()
        val id = characterId
        launchResult({
            if (id == null) unified.createCharacter(ServiceContainer.gson.toJsonTree(preset))
            else unified.updateCharacter(id, preset)
        }) { saved ->
            val savedId = saved.id ?: return@launchResult
            characterId = savedId
            ServiceContainer.notifyCharacterChanged(savedId)
            onDone(savedId)
        }
    }

    fun delete(onDone: () -> Unit) {
        val id = characterId ?: return onDone()
        launchResult({ unified.deleteCharacter(id) }) {
            showToast(string(R.string.character_deleted))
            ServiceContainer.notifyCharacterChanged(id)
            onDone()
        }
    }

    /** 选中的图片存入应用文件（portraits/），其地址写入头像或立绘字段。 */
    fun uploadImage(context: Context, uri: Uri, target: MutableState<String>, @androidx.annotation.StringRes failedMsg: Int) {
        viewModelScope.launch {
            val url = withContext(Dispatchers.IO) {
                runCatching {
                    val (bytes, fileName) = readUriToBytes(context, uri)
                    val ext = fileName.substringAfterLast('.', "png").ifBlank { "png" }
                    if (bytes.isEmpty()) null else ServiceContainer.localRepository.savePortraitLocal(bytes, ext)
                }.getOrNull()
            }
            if (url != null) target.value = url else showToast(string(failedMsg))
        }
    }

    /** 按名称与设定经图像模型画立绘，地址写入立绘字段（保存角色后生效）。 */
    fun generatePortraitAI() {
        val prompt = listOf(name, description, basicInfo, personality).map { it.value.trim() }.filter { it.isNotEmpty() }
        if (prompt.isEmpty()) return showToast(string(R.string.character_name_required))
        viewModelScope.launch {
            _loading.value = true
            showToast(string(R.string.character_portrait_generating))
            when (val r = localResult { unified.local.generatePortrait(prompt.joinToString("\n")) }) {
                is Resource.Success -> r.data?.let {
                    portrait.value = it
                    showToast(string(R.string.character_portrait_success_saved))
                } ?: showToast(string(R.string.character_portrait_no_model))
                is Resource.Error -> showToast(string(R.string.character_portrait_generate_failed, r.message))
                Resource.Loading -> Unit
            }
            _loading.value = false
        }
    }

    private companion object {
        /** 六个关系维度的默认值（0–100 的中间）。 */
        const val DEFAULT_DIM = 50
    }
}
