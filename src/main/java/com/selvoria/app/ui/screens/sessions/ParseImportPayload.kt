package com.selvoria.app.ui.screens.sessions

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlin.text.Charsets

/** Decodes the import bytes as UTF-8 and parses them as JSON. */
internal fun parseImportPayload(bytes: ByteArray): JsonElement {
    // Malformed JSON makes Gson throw JsonParseException; callers must handle it.
    return JsonParser.parseString(String(bytes, Charsets.UTF_8))
}
