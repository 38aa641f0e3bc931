package com.selvoria.app.data.local.ai

/** 一轮群聊里某位成员的回复。 */
data class LocalGroupRoundResponse(val id: String, val name: String, val content: String)
