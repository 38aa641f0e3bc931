/*
 * Connects MCP servers, then caches OpenAI-style tool definitions for each server that reports
 * itself connected and returns that cache. Any failure is logged, and the previously cached list
 * is returned instead.
 */
package com.selvoria.app.data.local

internal suspend fun LocalRepository.prepareMcpAgentTools(): List<Map<String, Any>> {
    try {
        runCatching {
            autoConnectMcpServers()
            val servers = db.mcpServerDao().listAll()
            cachedMcpAgentTools = localMcpRuntime.getOpenAiToolDefinitions(
                servers.asSequence()
                    .filter { localMcpRuntime.isConnected(it.id) }
                    .map { it.id }
                    .toSet()
            )
        }.onFailure { error ->
            LocalLogger.w("LocalRepository", "后台自动连接 MCP 失败，不阻塞 Agent 对话", error)
        }
        return cachedMcpAgentTools
    } finally {
        // Resets the auto-connect flag on every exit, including a throw, so a later call can
        // connect again.
        mcpAutoConnectRunning.set(false)
    }
}
