/*
 * Hands a tool call, by full name with its arguments, to executeByFullName.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalMcpRuntime

private fun LocalMcpRuntime.callMcpByFullName(
    name: String,
    arguments: Map<String, Any?>
): Map<String, Any?> = executeByFullName(name, arguments)
