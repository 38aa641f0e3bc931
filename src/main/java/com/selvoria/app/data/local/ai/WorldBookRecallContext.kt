package com.selvoria.app.data.local.ai

/** 世界书召回看的东西：本轮用户消息、最近几条消息（role/content）、场景值与归属。 */
data class WorldBookRecallContext(
    val lastUserMessage: String,
    val recentMessages: List<Map<String, String>>,
    val scene: Map<String, Any>,
    val characterId: String,
    val sessionId: String,
)
