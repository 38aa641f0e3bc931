package com.selvoria.app.data.local.ai

/** 群聊成员；[score] 是它对用户的关系分（好感 + 信任×0.8 + 熟悉×0.5），没有关系记录时为 null。 */
data class LocalGroupParticipant(
    val id: String,
    val name: String,
    val description: String,
    val personality: String,
    val score: Double?,
)
