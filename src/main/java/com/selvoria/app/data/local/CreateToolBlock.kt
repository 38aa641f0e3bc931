/*
 * Turns a ToolRequest into a stored tool: it builds a LocalToolEntity, upserts it through the
 * repository's tool DAO, then maps the saved entity back to a Tool.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalToolEntity
import com.selvoria.app.data.model.Tool
import com.selvoria.app.data.model.ToolRequest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

/**
 * Create a tool definition and persist it.
 */
internal class CreateToolBlock(
    private val req: ToolRequest,
    private val repository: LocalRepository,
): suspend (CoroutineScope) -> Tool {
    override suspend fun invoke(scope: CoroutineScope): Tool {
        // Each call gets a fresh random UUID and builtin is always false; null parameters or
        // implementation stay null rather than being serialized.
        val tool = LocalToolEntity(
            id = UUID.randomUUID().toString(),
            name = req.name,
            description = req.description,
            enabled = req.enabled,
            parametersJson = req.parameters?.let { repository.gson.toJson(it) },
            implementationJson = req.implementation?.let { repository.gson.toJson(it) },
            builtin = false,
            createdAt = repository.nowIso()
        )
        repository.db.toolDao().upsert(tool)
        return repository.toTool(tool)
    }
}
