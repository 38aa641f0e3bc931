/*
 * Maps one row of local_ai_models: the connection settings, sampling overrides, capability flags,
 * usage limits and prices for one model, plus optional speech, embedding and image settings, with
 * an index on oauth_account_id for queries by account.
 */
package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One AI model profile. Its purpose ("chat", "vision", "image"...) picks the
 * failover queue it belongs to; the queue runs by priority, lowest first, and active marks the
 * model chosen for that purpose. The tts/stt/dimensions/size/promptTemplate fields serve only the
 * matching purposes and stay empty otherwise. The property order is the column order that
 * AiModelDao_Impl's positional constructor call relies on.
 */
@Entity(
    tableName = "local_ai_models",
    indices = [Index(value = ["oauth_account_id"])],
)
data class LocalAiModelEntity(
    @PrimaryKey val id: String,
    val name: String,
    val protocol: String,
    val provider: String? = null,
    @ColumnInfo(name = "api_key") val apiKey: String = "",
    @ColumnInfo(name = "proxy_url") val proxyUrl: String = "",
    @ColumnInfo(name = "base_url") val baseUrl: String = "",
    val model: String,
    val enabled: Boolean = true,
    val purpose: String = "chat",
    val priority: Int = 0,
    val active: Boolean = false,
    val temperature: Float? = null,
    @ColumnInfo(name = "max_tokens") val maxTokens: Int? = null,
    @ColumnInfo(name = "max_context_length") val maxContextLength: Int? = null,
    @ColumnInfo(name = "top_p") val topP: Float? = null,
    @ColumnInfo(name = "append_base_url_path") val appendBaseUrlPath: Boolean = false,
    @ColumnInfo(name = "supports_tools") val supportsTools: Boolean = false,
    @ColumnInfo(name = "supports_reasoning") val supportsReasoning: Boolean = false,
    @ColumnInfo(name = "supports_stream") val supportsStream: Boolean = false,
    @ColumnInfo(name = "tts_provider") val ttsProvider: String = "",
    @ColumnInfo(name = "tts_url") val ttsUrl: String = "",
    @ColumnInfo(name = "tts_model") val ttsModel: String = "",
    @ColumnInfo(name = "tts_voice") val ttsVoice: String = "",
    @ColumnInfo(name = "tts_speed") val ttsSpeed: Float = 1f,
    @ColumnInfo(name = "tts_pitch") val ttsPitch: Float = 1f,
    @ColumnInfo(name = "tts_volume") val ttsVolume: Float = 1f,
    @ColumnInfo(name = "tts_format") val ttsFormat: String = "",
    @ColumnInfo(name = "tts_upload_url") val ttsUploadUrl: String = "",
    @ColumnInfo(name = "tts_headers") val ttsHeaders: String = "",
    @ColumnInfo(name = "tts_body_template") val ttsBodyTemplate: String = "",
    @ColumnInfo(name = "tts_resource_id") val ttsResourceId: String = "",
    @ColumnInfo(name = "tts_ref_audio") val ttsRefAudio: String = "",
    @ColumnInfo(name = "tts_user") val ttsUser: String = "",
    val language: String = "",
    @ColumnInfo(name = "stt_provider") val sttProvider: String = "",
    @ColumnInfo(name = "stt_url") val sttUrl: String = "",
    @ColumnInfo(name = "stt_model") val sttModel: String = "",
    @ColumnInfo(name = "stt_headers") val sttHeaders: String = "",
    val dimensions: Int = 0,
    val size: String = "",
    @ColumnInfo(name = "prompt_template") val promptTemplate: String = "",
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "token_limit_daily") val tokenLimitDaily: Long = 0,
    @ColumnInfo(name = "token_limit_weekly") val tokenLimitWeekly: Long = 0,
    @ColumnInfo(name = "failover_timeout") val failoverTimeout: Int = 0,
    @ColumnInfo(name = "input_price") val inputPrice: Double? = null,
    @ColumnInfo(name = "output_price") val outputPrice: Double? = null,
    @ColumnInfo(name = "oauth_account_id") val oauthAccountId: String? = null,
)
