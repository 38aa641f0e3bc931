/*
 * Parses one relationship record with Gson, accepting the target under either target_id or
 * targetId. Malformed JSON makes fromJson throw.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** 角色对某个对象的关系分（local_relationship_states 的 data_json），各项 0–100。 */
data class RelationshipState(
    @SerializedName("target_id", alternate = ["targetId"]) val targetId: String = "local-user",
    val affection: Int = 0,
    val trust: Int = 0,
    val familiarity: Int = 0,
    val dependency: Int = 0,
    val security: Int = 0,
    val jealousy: Int = 0,
) {
    companion object {
        fun fromJson(json: String): RelationshipState = Gson().fromJson(json, RelationshipState::class.java)
    }
}
