package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A character. Also the shape that imported character cards are parsed into with Gson, so every
 * field may be missing; [id] is cleared before an imported card is saved as a new character.
 * The alternate names are those of SillyTavern cards.
 */
data class CharacterPreset(
    val id: String? = null,
    val name: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val portrait: String? = null,
    val description: String? = null,
    val avatar: String? = null,
    val tags: List<String>? = null,
    @SerializedName("basic_info") val basicInfo: String? = null,
    val personality: String? = null,
    val scenario: String? = null,
    @SerializedName(value = "first_message", alternate = ["first_mes"]) val firstMessage: String? = null,
    @SerializedName("alternate_greetings") val alternateGreetings: List<String>? = null,
    @SerializedName(value = "example_dialogues", alternate = ["mes_example"]) val exampleDialogues: String? = null,
    @SerializedName("response_format") val responseFormat: String? = null,
    val rules: String? = null,
    /** The initial state (mood, affection, trust, ...) as a JSON object. */
    val state: JsonElement? = null,
    @SerializedName("system_prompt") val systemPrompt: String? = null,
    val greeting: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
