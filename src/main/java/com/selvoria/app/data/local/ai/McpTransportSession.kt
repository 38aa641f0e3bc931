/*
 * Closeable transport session that sends requests and notifications, cancels pending requests and
 * holds a protocol version.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.JsonObject
import java.io.Closeable

internal interface McpTransportSession : Closeable {
  var protocolVersion: String?
  fun cancelPendingRequests()
  fun notify(method: String, params: JsonObject)
  fun request(method: String, params: JsonObject): JsonObject
}
