package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A chat session. The flags are nullable because the backend may leave them out; callers
 * compare them with `true`, so null counts as unset.
 */
data class Session(
    val id: String = "",
    /** The session's name; the create call and the local table call it "name". */
    @SerializedName(value = "display_name", alternate = ["name"]) val displayName: String? = null,
    /** The channel the session came from ("web", "qq", "cli", ...). */
    val type: String? = null,
    /** "character", "group" or "agent". */
    @SerializedName("session_mode") val sessionMode: String? = null,
    val pinned: Boolean? = null,
    val favorite: Boolean? = null,
    val archived: Boolean? = null,
    @SerializedName("read_only") val readOnly: Boolean? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("character_id") val characterId: String? = null,
    @SerializedName("character_name") val characterName: String? = null,
    @SerializedName("character_ids") val characterIds: List<String>? = null,
    @SerializedName("sender_name") val senderName: String? = null,
    val scenario: String? = null,
    @SerializedName("portrait_url") val portraitUrl: String? = null,
    @SerializedName("archive_session_id") val archiveSessionId: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("plot_mode") val plotMode: Boolean? = null,
    @SerializedName("plot_realtime_sync") val plotRealTimeSync: Boolean? = null,
    /** The character's runtime state (mood, relationship scores, ...) as a JSON object. */
    @SerializedName("character_runtime_snapshot") val characterRuntimeSnapshot: JsonElement? = null,
    // The columns of the local table that the detail screen shows and edits; the JSON settings
    // (custom prompts, TTS, proactive chat, share, group) stay JSON.
    val tags: List<String>? = null,
    @SerializedName("character_avatar") val characterAvatar: String? = null,
    @SerializedName("sender_avatar") val senderAvatar: String? = null,
    @SerializedName("system_prompt") val systemPrompt: String? = null,
    @SerializedName("first_message") val firstMessage: String? = null,
    @SerializedName("last_message") val lastMessage: String? = null,
    @SerializedName("message_count") val messageCount: Int? = null,
    @SerializedName("plot_choice_style") val plotChoiceStyle: String? = null,
    @SerializedName("plot_outline") val plotOutline: String? = null,
    @SerializedName("user_persona") val userPersona: String? = null,
    @SerializedName("auto_state_interval") val autoStateInterval: Int? = null,
    @SerializedName("disabled_prompt_keys") val disabledPromptKeys: List<String>? = null,
    @SerializedName("custom_prompts") val customPrompts: JsonElement? = null,
    @SerializedName("prompt_stack_debug") val promptStackDebug: JsonElement? = null,
    @SerializedName("composed_system_prompt") val composedSystemPrompt: String? = null,
    @SerializedName("is_public") val isPublic: Boolean? = null,
    @SerializedName("proactive_chat") val proactiveChat: JsonElement? = null,
    @SerializedName("tts_config") val ttsConfig: JsonElement? = null,
    @SerializedName("share_config") val shareConfig: JsonElement? = null,
    @SerializedName("group_id") val groupId: String? = null,
    @SerializedName("group_config") val groupConfig: JsonElement? = null,
    @SerializedName("group_active_speaker") val groupActiveSpeaker: String? = null,
    @SerializedName("group_turn_count") val groupTurnCount: Int? = null,
)
