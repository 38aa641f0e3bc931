package com.selvoria.app.data.local.db

/**
 * aliasesJson defaults to the JSON empty array "[]", while a missing parametersJson stays null.
 */
data class LocalSkillEntity(
    val id: String,
    val name: String,
    val description: String? = null,
    val aliasesJson: String = "[]",
    val enabled: Boolean = true,
    val parametersJson: String? = null,
    val createdAt: String
)
