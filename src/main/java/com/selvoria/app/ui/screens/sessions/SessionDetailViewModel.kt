package com.selvoria.app.ui.screens.sessions

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.cancelAutomation
import com.selvoria.app.data.local.scheduleProactiveSession
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.deleteSession
import com.selvoria.app.data.repository.getSession
import com.selvoria.app.data.repository.listAiModels
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.data.repository.updateSession
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** One block of the prompt stack as the chat pipeline last composed it (PromptStack.debug()). */
data class PromptStackItem(val key: String = "", val priority: Int = 0, val position: String = "", val length: Int = 0, val preview: String = "")

/**
 * 会话详情页的状态：会话字段的可编辑副本（保存时一并写回，聊天流水线读的正是这些列与 JSON 设置）、
 * 绑定的角色、朗读模型、公开分享；导出、删除、换角色。
 */
class SessionDetailViewModel : BaseViewModel() {
    private val gson get() = ServiceContainer.gson
    private var sessionId = ""

    val session = mutableStateOf<Session?>(null)
    val name = mutableStateOf("")
    val tagsText = mutableStateOf("")
    val pinned = mutableStateOf(false)
    val favorite = mutableStateOf(false)
    val systemPrompt = mutableStateOf("")
    val composedSystemPrompt = mutableStateOf("")
    val customPrompts = mutableStateOf<List<CustomPromptItem>>(emptyList())
    val promptStackDebug = mutableStateOf<List<PromptStackItem>>(emptyList())
    val disabledPromptKeys = mutableStateOf<Set<String>>(emptySet())
    val characterDetail = mutableStateOf<CharacterPreset?>(null)
    val characters = mutableStateOf<List<CharacterPreset>>(emptyList())
    val userPersona = mutableStateOf("")
    val plotMode = mutableStateOf(false)
    val plotRealTimeSync = mutableStateOf(false)
    val plotChoiceStyle = mutableStateOf("")
    val plotOutline = mutableStateOf("")
    /** 0 跟随全局，-1 关闭，n 每 n 轮。 */
    val autoStateInterval = mutableStateOf(0)
    val ttsEnabled = mutableStateOf(false)
    val ttsModelId = mutableStateOf("")
    val ttsVoice = mutableStateOf("")
    /** 朗读模型：(id, 显示名)；及各自的协议。 */
    val aiModels = mutableStateOf<List<Pair<String, String>>>(emptyList())
    val ttsModelProviders = mutableStateOf<Map<String, String>>(emptyMap())
    val proactiveChatEnabled = mutableStateOf(false)
    /** 分钟。 */
    val proactiveChatInterval = mutableStateOf(60)
    val notificationEnabled = mutableStateOf(true)
    val isPublic = mutableStateOf(false)
    val isLoadingPublic = mutableStateOf(false)
    val publicShareUrl = mutableStateOf("")
    val publicSharePasswordRequired = mutableStateOf(false)
    /** 秒（Unix 时间）。 */
    val publicShareExpiresAt = mutableStateOf<Double?>(null)
    val shareExpiresDays = mutableStateOf(7)
    val sharePassword = mutableStateOf("")
    val shareMessageStart = mutableStateOf("")
    val shareMessageEnd = mutableStateOf("")
    val shareIncludeCharacter = mutableStateOf(true)
    val shareIncludeUserMessages = mutableStateOf(true)

    fun load(sessionId: String) {
        this.sessionId = sessionId
        notificationEnabled.value = ServiceContainer.prefs.sessionNotificationEnabled(sessionId)
        launchResult({ unified.getSession(sessionId) }) { s ->
            apply(s)
            viewModelScope.launch {
                characterDetail.value = s.characterId?.let { (fetchCharacterForSession(it) as? Resource.Success)?.data }
                characters.value = (unified.listCharacters() as? Resource.Success)?.data.orEmpty()
                val tts = (unified.listAiModels() as? Resource.Success)?.data.orEmpty().filter { it.purpose == "tts" && it.id != null }
                aiModels.value = tts.map { it.id!! to it.displayName.ifBlank { it.model.orEmpty() } }
                ttsModelProviders.value = tts.associate { it.id!! to it.protocol.orEmpty() }
            }
        }
    }

    private fun JsonElement?.obj(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun apply(s: Session) {
        session.value = s
        name.value = s.displayName.orEmpty()
        tagsText.value = s.tags.orEmpty().joinToString(", ")
        pinned.value = s.pinned == true
        favorite.value = s.favorite == true
        systemPrompt.value = s.systemPrompt.orEmpty()
        composedSystemPrompt.value = s.composedSystemPrompt.orEmpty()
        customPrompts.value = s.customPrompts?.takeIf { it.isJsonArray }
            ?.let { gson.fromJson(it, Array<CustomPromptItem>::class.java).sortedWith(CustomPromptOrderComparator()) }.orEmpty()
        promptStackDebug.value = s.promptStackDebug?.takeIf { it.isJsonArray }
            ?.let { gson.fromJson(it, Array<PromptStackItem>::class.java).sortedWith(PromptStackPriorityComparator()) }.orEmpty()
        disabledPromptKeys.value = s.disabledPromptKeys.orEmpty().toSet()
        userPersona.value = s.userPersona.orEmpty()
        plotMode.value = s.plotMode == true
        plotRealTimeSync.value = s.plotRealTimeSync == true
        plotChoiceStyle.value = s.plotChoiceStyle.orEmpty()
        plotOutline.value = s.plotOutline.orEmpty()
        autoStateInterval.value = s.autoStateInterval ?: 0
        val tts = s.ttsConfig.obj()
        ttsEnabled.value = tts?.str("enabled") == "true"
        ttsModelId.value = tts?.str("model_id").orEmpty()
        ttsVoice.value = tts?.str("voice").orEmpty()
        val proactive = s.proactiveChat.obj()
        proactiveChatEnabled.value = proactive?.str("enabled") == "true"
        proactiveChatInterval.value = proactive?.str("interval_minutes")?.toIntOrNull() ?: 60
        isPublic.value = s.isPublic == true
        val share = s.shareConfig.obj()
        publicShareUrl.value = share?.str("url").orEmpty()
        publicSharePasswordRequired.value = !share?.str("password").isNullOrEmpty()
        publicShareExpiresAt.value = share?.str("expires_at")?.toDoubleOrNull()
    }

    /** 写回会话；成功后 [onDone]。本地模式下在关页之前排好主动聊天：开着时排下第一次，关着时取消已排的。 */
    fun save(onDone: () -> Unit) {
        if (name.value.isBlank()) return showToast(string(R.string.sessions_detail_name_empty_toast))
        val changes = mapOf(
            "display_name" to name.value.trim(),
            "tags" to tagsText.value.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() },
            "pinned" to pinned.value, "favorite" to favorite.value,
            "system_prompt" to systemPrompt.value.ifBlank { null },
            "user_persona" to userPersona.value.ifBlank { null },
            "custom_prompts" to customPrompts.value,
            "disabled_prompt_keys" to disabledPromptKeys.value.toList(),
            "plot_mode" to plotMode.value, "plot_realtime_sync" to plotRealTimeSync.value,
            "plot_choice_style" to plotChoiceStyle.value.ifBlank { null }, "plot_outline" to plotOutline.value.ifBlank { null },
            "auto_state_interval" to autoStateInterval.value,
            "tts_config" to mapOf("enabled" to ttsEnabled.value, "model_id" to ttsModelId.value, "voice" to ttsVoice.value),
            "proactive_chat" to mapOf("enabled" to proactiveChatEnabled.value, "interval_minutes" to proactiveChatInterval.value),
        )
        launchResult({
            unified.updateSession(sessionId, changes).also { r ->
                if (r is Resource.Success && unified.isLocal) ServiceContainer.localRepository.run {
                    if (proactiveChatEnabled.value) sessionDao.getById(sessionId)?.let { scheduleProactiveSession(it, true) }
                    else cancelAutomation("proactive", sessionId)
                }
            }
        }) { s ->
            apply(s)
            showToast(string(R.string.sessions_detail_saved_toast))
            onDone()
        }
    }

    fun delete(onDone: () -> Unit) = launchResult({ unified.deleteSession(sessionId) }) {
        showToast(string(R.string.sessions_detail_deleted_toast))
        onDone()
    }

    fun addCustomPrompt() {
        customPrompts.value += CustomPromptItem(order = customPrompts.value.size)
    }

    fun updateCustomPrompt(index: Int, title: String, content: String) {
        customPrompts.value = customPrompts.value.mapIndexed { i, p -> if (i == index) p.copy(title = title, content = content) else p }
    }

    /** 删除后按新位置重排 order。 */
    fun removeCustomPrompt(index: Int) {
        customPrompts.value = customPrompts.value.filterIndexed { i, _ -> i != index }.mapIndexed { i, p -> p.copy(order = i) }
    }

    fun saveCustomPrompts() = launchResult({ unified.updateSession(sessionId, mapOf("custom_prompts" to customPrompts.value)) }) {
        showToast(string(R.string.sessions_detail_custom_prompts_saved))
    }

    /** 关掉或重新打开提示词栈的一块（保存时写入 disabled_prompt_keys）。 */
    fun togglePromptKey(key: String) {
        disabledPromptKeys.value = disabledPromptKeys.value.let { if (key in it) it - key else it + key }
    }

    fun bindCharacter(preset: CharacterPreset) = launchResult({
        unified.updateSession(sessionId, mapOf("character_id" to preset.id, "character_name" to preset.name))
    }) { s ->
        session.value = s
        characterDetail.value = preset
    }

    fun setNotificationEnabled(enabled: Boolean) {
        notificationEnabled.value = enabled
        ServiceContainer.prefs.setSessionNotificationEnabled(sessionId, enabled)
    }

    /** 服务器模式：会话标为公开，分享设置（链接、密码、期限、消息范围）记在 share_config。 */
    fun publishSessionAsPublic() = share(true, R.string.sessions_detail_published_toast)

    fun unpublishPublicSession() = share(false, R.string.sessions_detail_unpublished_toast)

    private fun share(public: Boolean, toast: Int) {
        val config = if (!public) null else mapOf(
            "url" to ServiceContainer.prefs.serverUrl.trimEnd('/') + "/share/" + sessionId,
            "password" to sharePassword.value, "expires_days" to shareExpiresDays.value,
            "expires_at" to System.currentTimeMillis() / 1000.0 + shareExpiresDays.value * 86400,
            "message_start" to shareMessageStart.value.toIntOrNull(), "message_end" to shareMessageEnd.value.toIntOrNull(),
            "include_character" to shareIncludeCharacter.value, "include_user_messages" to shareIncludeUserMessages.value,
        )
        viewModelScope.launch {
            isLoadingPublic.value = true
            when (val r = unified.updateSession(sessionId, mapOf("is_public" to public, "share_config" to config))) {
                is Resource.Success -> apply(r.data).also { showToast(string(toast)) }
                is Resource.Error -> _error.value = r.message
                Resource.Loading -> Unit
            }
            isLoadingPublic.value = false
        }
    }

    /** 把会话与消息写成 JSON（会话页的导入能读回），放在应用外部文件目录的 exports/ 下。 */
    fun exportSessionAsJson() {
        viewModelScope.launch {
            val messagesResult = unified.listMessages(sessionId)
            val messages = (messagesResult as? Resource.Success)?.data ?: return@launch showMessagesErrorToast(messagesResult)
            if (messages.isEmpty()) return@launch showExportEmptyToast()
            val dir = ServiceContainer.appContext.getExternalFilesDir(null) ?: return@launch showExportNoContextToast()
            val file = File(dir, "exports/session_$sessionId.json")
            try {
                val json = gson.toJson(mapOf("session" to session.value, "messages" to messages))
                val saved = withContext(Dispatchers.IO) { file.parentFile?.mkdirs(); file.writeText(json); file.isFile }
                showExportResultToast(saved, file.absolutePath)
            } catch (e: Exception) {
                showExportErrorToast(e)
            }
        }
    }
}
