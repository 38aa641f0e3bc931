/*
 * Describes a character's mood, intensity, energy and scene, parsed from stored JSON with Gson;
 * fromJson always replaces characterId with the caller's value, so the stored one never wins.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** 角色当下的状态（local_character_states 的 data_json）：心情、强度、精力与场景。 */
data class CharacterState(
    @SerializedName("character_id", alternate = ["characterId"]) val characterId: String = "",
    val mood: String = "平静",
    @SerializedName("mood_intensity", alternate = ["moodIntensity"]) val moodIntensity: Float = 0.5f,
    val energy: Int = 80,
    val scene: Map<String, Any>? = null,
) {
    companion object {
        fun fromJson(json: String, characterId: String): CharacterState =
            Gson().fromJson(json, CharacterState::class.java).copy(characterId = characterId)
    }
}
