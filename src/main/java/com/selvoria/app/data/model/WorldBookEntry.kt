package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** An entry of a world book: the [content] that goes into the prompt when one of [keys] matches. */
data class WorldBookEntry(
    val id: String? = null,
    @SerializedName("book_id") val bookId: String? = null,
    val keys: List<String>? = null,
    val content: String? = null,
    val comment: String? = null,
    val enabled: Boolean? = null,
    val constant: Boolean? = null,
    val selective: Boolean? = null,
    @SerializedName("insertion_order") val insertionOrder: Int? = null,
    val priority: Int? = null,
    val position: String? = null,
    @SerializedName("case_sensitive") val caseSensitive: Boolean? = null,
    @SerializedName("display_index") val displayIndex: Int? = null,
    @SerializedName("trigger_sources") val triggerSources: JsonElement? = null,
    @SerializedName("state_triggers") val stateTriggers: JsonElement? = null,
    @SerializedName("match_mode") val matchMode: String? = null,
    @SerializedName("entry_type") val entryType: String? = null,
)
