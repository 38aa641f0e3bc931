package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalMcpRuntime

internal class McpToolInvoker(
    private val runtime: LocalMcpRuntime
) {
    /** Invoke a local MCP tool by full name with parameters. */
    internal fun invoke(name: String, params: Map<String, Any?>): Map<String, Any?> {
        // Not suspending, so this blocks the calling thread until the runtime returns.
        return runtime.executeByFullName(name, params)
    }
}
