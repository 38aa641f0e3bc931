/*
 * Turns an upload response into the attachment map used by chat, where non-blank response fields
 * replace the caller's name and MIME type. The two private readers skip keys that are missing,
 * JSON null or not convertible, so a null, non-object or malformed response still yields a
 * complete map.
 */
package com.selvoria.app.ui.screens.chat

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun buildWorkspaceChatAttachment(
    uploadResult: JsonElement?,
    sessionId: String,
    originalName: String,
    fallbackMime: String,
    localPath: String? = null,
): Map<String, Any> {
    var realName = originalName
    var mimeType = fallbackMime
    val responseObject = uploadResult?.takeIf(JsonElement::isJsonObject)?.asJsonObject

    stringValue(responseObject, "filename", "name")
        ?.takeIf(String::isNotBlank)
        ?.let { realName = it }
    stringValue(responseObject, "mime_type", "type")
        ?.takeIf(String::isNotBlank)
        ?.let { mimeType = it }

    val responsePath = stringValue(responseObject, "path")?.takeIf(String::isNotBlank)
    val responseUrl = stringValue(responseObject, "url")?.takeIf(String::isNotBlank)
    // A passed local path wins over the response path; with neither, session abc and name a.pdf
    // give /api/sessions/abc/workspace/files/a.pdf.
    val workspacePath = localPath
        ?: responsePath
        ?: "/api/sessions/$sessionId/workspace/files/$realName"

    return buildMap {
        put("name", realName)
        put("type", mimeType)
        put("path", workspacePath)
        put("url", responseUrl ?: workspacePath)
        // Decided only by whether a local path was passed.
        put("source", if (localPath != null) "local" else "web")
        longValue(responseObject, "size")?.let { put("size", it) }
    }
}

private fun stringValue(responseObject: JsonObject?, vararg keys: String): String? {
    responseObject ?: return null
    for (key in keys) {
        // Keys are tried in order, so filename beats name.
        val element = responseObject.get(key)?.takeUnless(JsonElement::isJsonNull) ?: continue
        runCatching { element.asString }
            .getOrNull()
            ?.let { return it }
    }
    return null
}

private fun longValue(responseObject: JsonObject?, key: String): Long? {
    responseObject ?: return null
    val element = responseObject.get(key)?.takeUnless(JsonElement::isJsonNull) ?: return null
    return runCatching { element.asLong }.getOrNull()
}
