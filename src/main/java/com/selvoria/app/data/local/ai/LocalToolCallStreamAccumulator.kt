/*
 * Rebuilds streamed tool calls. Deltas are merged by index, joining their id, name and argument
 * fragments. build() then turns each named part into a map of id, name and parsed arguments, in
 * the order each index first appeared.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson

class LocalToolCallStreamAccumulator {
    private val gson = Gson()
    /**
     * The LinkedHashMap keeps parts in the order their indices first arrive.
     */
    private val parts = linkedMapOf<Int, Part>()

    fun add(delta: LocalToolCallDelta) {
        val part = parts.getOrPut(delta.index) { Part() }
        part.id.append(delta.idChunk)
        part.name.append(delta.nameChunk)
        part.arguments.append(delta.argumentsChunk)
        // A non-blank initial value replaces any earlier one, so the last non-blank value wins.
        if (delta.initialArgumentsJson.isNotBlank()) {
            part.initialArgumentsJson = delta.initialArgumentsJson
        }
    }

    fun build(): List<Map<String, Any>> {
        return parts.values.mapNotNull { part ->
            val name = part.name.toString()
            if (name.isBlank()) {
                return@mapNotNull null
            }
            // Streamed fragments take priority: with no fragments and an initial value of {"a":1},
            // that initial JSON is used, and if both are blank the result is "{}".
            val argumentsJson = part.arguments.toString().ifBlank { part.initialArgumentsJson }.ifBlank { "{}" }
            // Unparseable or null arguments fall back to an empty map
            @Suppress("UNCHECKED_CAST")
            val argumentsMap = runCatching { gson.fromJson(argumentsJson, Map::class.java) as Map<String, Any> }
                .getOrDefault(emptyMap())
            mapOf<String, Any>(
                "id" to part.id.toString(),
                "name" to name,
                "arguments" to argumentsMap
            )
        }
    }

    private data class Part(
        val id: StringBuilder = StringBuilder(),
        val name: StringBuilder = StringBuilder(),
        val arguments: StringBuilder = StringBuilder(),
        var initialArgumentsJson: String = ""
    )
}
