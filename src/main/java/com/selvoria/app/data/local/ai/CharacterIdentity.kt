package com.selvoria.app.data.local.ai

/** 这一轮由谁扮演、对谁说话：角色、对象（本地用户为 "local-user"）、会话、用户与平台。 */
data class CharacterIdentity(
    val characterId: String,
    val targetId: String,
    val sessionId: String,
    val userId: String?,
    val platform: String,
)
