package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A chat session. The flags are nullable because the backend may leave them out; callers
 * compare them with `true`, so null counts as unset.
 */
data class Session(
    val id: String = "",
    @SerializedName("display_name") val displayName: String? = null,
    /** The channel the session came from ("web", "qq", "cli", ...). */
    val type: String? = null,
    /** "character", "group" or "agent". */
    @SerializedName("session_mode") val sessionMode: String? = null,
    val pinned: Boolean? = null,
    val favorite: Boolean? = null,
    val archived: Boolean? = null,
    @SerializedName("read_only") val readOnly: Boolean? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("character_id") val characterId: String? = null,
    @SerializedName("character_name") val characterName: String? = null,
    @SerializedName("character_ids") val characterIds: List<String>? = null,
    @SerializedName("sender_name") val senderName: String? = null,
    val scenario: String? = null,
    @SerializedName("portrait_url") val portraitUrl: String? = null,
    @SerializedName("archive_session_id") val archiveSessionId: String? = null,
    @SerializedName("plot_mode") val plotMode: Boolean? = null,
    @SerializedName("plot_realtime_sync") val plotRealTimeSync: Boolean? = null,
    /** The character's runtime state (mood, relationship scores, ...) as a JSON object. */
    @SerializedName("character_runtime_snapshot") val characterRuntimeSnapshot: JsonElement? = null,
)
