package com.selvoria.app.data.local.ai

/** 一轮开始时读出的角色状态与关系，供提示词、世界书与 Hook 使用。 */
data class CharacterTurnContext(val state: CharacterState, val relationship: RelationshipState)
