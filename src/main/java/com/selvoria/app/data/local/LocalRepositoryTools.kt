/*
 * Manages local-mode tool definitions. Rows in the tool DAO map to Tool, with parameters and
 * implementation parsed from stored JSON text. Updates and toggles copy the fetched row and upsert
 * it. Creation is handed to CreateToolBlock inside a coroutine scope.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonParser
import com.selvoria.app.data.local.db.LocalToolEntity
import com.selvoria.app.data.model.Tool
import com.selvoria.app.data.model.ToolRequest
import kotlinx.coroutines.coroutineScope

// 工具定义（本地模式存在 local_tools）。

fun LocalRepository.toTool(e: LocalToolEntity) = Tool(
    id = e.id,
    name = e.name,
    description = e.description,
    enabled = e.enabled,
    parameters = e.parametersJson?.let { JsonParser.parseString(it) },
    implementation = e.implementationJson?.let { JsonParser.parseString(it) },
    builtin = e.builtin,
    createdAt = e.createdAt,
)

suspend fun LocalRepository.listTools(): List<Tool> = db.toolDao().listAll().map(::toTool)

suspend fun LocalRepository.createTool(req: ToolRequest): Tool = coroutineScope { CreateToolBlock(req, this@createTool)(this) }

private suspend fun LocalRepository.toolEntity(id: String) = db.toolDao().getById(id) ?: throw NoSuchElementException(id)

suspend fun LocalRepository.updateTool(id: String, req: ToolRequest): Tool {
    // Fields come straight from the request. A null parameters or implementation clears the stored
    // JSON, while id, builtin and createdAt carry over from the row.
    val e = toolEntity(id).copy(
        name = req.name, description = req.description, enabled = req.enabled,
        parametersJson = req.parameters?.let { gson.toJson(it) },
        implementationJson = req.implementation?.let { gson.toJson(it) },
    )
    db.toolDao().upsert(e)
    return toTool(e)
}

suspend fun LocalRepository.deleteTool(id: String) = db.toolDao().deleteById(id)

suspend fun LocalRepository.toggleTool(id: String): Tool {
    val e = toolEntity(id).let { it.copy(enabled = !it.enabled) }
    db.toolDao().upsert(e)
    return toTool(e)
}
