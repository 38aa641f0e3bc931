package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One chat session (single character, group or agent, by sessionMode). JSON settings such as
 * customPrompts, groupConfig and proactiveChat stay unparsed strings; disabledPromptKeys is a
 * comma-separated list. Messages point at id and go with the session when it is deleted.
 */
@Entity(tableName = "local_sessions")
data class LocalSessionEntity(
    @PrimaryKey val id: String,
    val name: String,
    @ColumnInfo(name = "character_id") val characterId: String? = null,
    @ColumnInfo(name = "system_prompt") val systemPrompt: String? = null,
    @ColumnInfo(name = "first_message") val firstMessage: String? = null,
    val scenario: String? = null,
    @ColumnInfo(name = "sender_name") val senderName: String? = null,
    @ColumnInfo(name = "sender_avatar") val senderAvatar: String? = null,
    @ColumnInfo(name = "character_name") val characterName: String? = null,
    @ColumnInfo(name = "character_avatar") val characterAvatar: String? = null,
    val portrait: String? = null,
    val tags: String? = null,
    val favorite: Boolean = false,
    val pinned: Boolean = false,
    val archived: Boolean = false,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String,
    @ColumnInfo(name = "last_message") val lastMessage: String? = null,
    @ColumnInfo(name = "message_count") val messageCount: Int = 0,
    @ColumnInfo(name = "plot_mode") val plotMode: Boolean = false,
    @ColumnInfo(name = "plot_realtime_sync") val plotRealtimeSync: Boolean = false,
    @ColumnInfo(name = "plot_choice_style") val plotChoiceStyle: String? = null,
    @ColumnInfo(name = "plot_outline") val plotOutline: String? = null,
    @ColumnInfo(name = "user_persona") val userPersona: String? = null,
    @ColumnInfo(name = "auto_state_interval") val autoStateInterval: Int = 0,
    @ColumnInfo(name = "disabled_prompt_keys") val disabledPromptKeys: String? = null,
    @ColumnInfo(name = "custom_prompts") val customPrompts: String? = null,
    @ColumnInfo(name = "prompt_stack_debug") val promptStackDebug: String? = null,
    @ColumnInfo(name = "composed_system_prompt") val composedSystemPrompt: String? = null,
    @ColumnInfo(name = "is_public") val isPublic: Boolean = false,
    @ColumnInfo(name = "proactive_chat") val proactiveChat: String? = null,
    @ColumnInfo(name = "tts_config") val ttsConfig: String? = null,
    @ColumnInfo(name = "share_config") val shareConfig: String? = null,
    @ColumnInfo(name = "archive_session_id") val archiveSessionId: String? = null,
    @ColumnInfo(name = "session_mode", defaultValue = "character") val sessionMode: String = "character",
    @ColumnInfo(name = "group_id") val groupId: String? = null,
    @ColumnInfo(name = "character_ids") val characterIds: String? = null,
    @ColumnInfo(name = "group_config") val groupConfig: String? = null,
    @ColumnInfo(name = "group_active_speaker") val groupActiveSpeaker: String? = null,
    @ColumnInfo(name = "group_turn_count", defaultValue = "0") val groupTurnCount: Int = 0,
)
