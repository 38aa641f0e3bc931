/*
 * Holds the group-chat settings read from a session's JSON column, with Gson mapping the
 * snake_case keys through SerializedName.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 群聊设置（local_sessions.group_config）。[replyMode]："all" 每轮全员依次发言（关系分高的先说），
 * "round_robin" 每轮只轮到上次发言者的下一位；两种方式下用户点名（提到名字）时都只由被点名的成员回答。
 * [maxSpeakersPerTurn] 大于 0 时限制每轮人数。允许互动时，成员回复里点到的其他成员会接着插话，
 * 最多 [crossTalkMaxMentions] 位。
 */
data class LocalGroupConfig(
    @SerializedName("reply_mode") val replyMode: String = "all",
    @SerializedName("max_speakers_per_turn") val maxSpeakersPerTurn: Int = 0,
    @SerializedName("allow_character_cross_talk") val allowCharacterCrossTalk: Boolean = false,
    @SerializedName("cross_talk_max_mentions") val crossTalkMaxMentions: Int = 1,
) {
    companion object {
        /** 空白或无法解析时为默认设置。 */
        fun fromJson(json: String?): LocalGroupConfig =
            json?.takeIf { it.isNotBlank() }?.let { runCatching { Gson().fromJson(it, LocalGroupConfig::class.java) }.getOrNull() }
                ?: LocalGroupConfig()
    }
}
