package com.selvoria.app.ui.screens.aiconfig

import androidx.annotation.StringRes
import com.selvoria.app.R

/** 模型用途：local_ai_models.purpose 的值、表单里的名称与说明、故障转移页的标签。 */
internal data class AiPurpose(
    val value: String,
    @StringRes val label: Int,
    @StringRes val hint: Int,
    @StringRes val queueLabel: Int,
)

internal val AI_PURPOSES = listOf(
    AiPurpose("chat", R.string.localai_purpose_chat, R.string.localai_purpose_chat_model, R.string.failover_purpose_chat),
    AiPurpose("vision", R.string.localai_purpose_vision, R.string.localai_purpose_hint_vision, R.string.failover_purpose_vision),
    AiPurpose("image_generation", R.string.localai_purpose_image_generation, R.string.localai_purpose_hint_image_generation, R.string.failover_purpose_image_generation),
    AiPurpose("tts", R.string.localai_purpose_tts, R.string.localai_purpose_hint_tts, R.string.failover_purpose_tts),
    AiPurpose("stt", R.string.localai_purpose_stt, R.string.localai_purpose_hint_stt, R.string.failover_purpose_stt),
    AiPurpose("embedding", R.string.localai_purpose_embedding, R.string.localai_purpose_hint_embedding, R.string.failover_purpose_embedding),
    AiPurpose("video", R.string.localai_purpose_video, R.string.localai_purpose_hint_video, R.string.failover_purpose_video),
)

/** 未知用途按聊天显示。 */
internal fun aiPurpose(value: String?): AiPurpose = AI_PURPOSES.firstOrNull { it.value == value } ?: AI_PURPOSES[0]
