package com.selvoria.app.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A character card. List-like fields (tags, alternateGreetings, exampleDialogues) are stored as
 * JSON text and parsed by the repository.
 */
@Entity(tableName = "local_characters")
data class LocalCharacterEntity(
    @PrimaryKey val id: String,
    val name: String,
    val description: String? = null,
    val avatar: String? = null,
    val portrait: String? = null,
    val tags: String? = null,
    @ColumnInfo(name = "basic_info") val basicInfo: String? = null,
    val personality: String? = null,
    val scenario: String? = null,
    @ColumnInfo(name = "first_message") val firstMessage: String? = null,
    @ColumnInfo(name = "alternate_greetings") val alternateGreetings: String? = null,
    @ColumnInfo(name = "example_dialogues") val exampleDialogues: String? = null,
    @ColumnInfo(name = "response_format") val responseFormat: String? = null,
    val rules: String? = null,
    val state: String? = null,
    @ColumnInfo(name = "system_prompt") val systemPrompt: String? = null,
    val greeting: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: String,
    @ColumnInfo(name = "updated_at") val updatedAt: String,
)
