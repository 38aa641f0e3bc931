/*
 * Tool-definition operations. Each function passes its arguments unchanged to the data.local
 * function of the same name in onLocal, or to the API method inside call in onRemote, and returns
 * that Resource as it is.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.createTool
import com.selvoria.app.data.local.deleteTool
import com.selvoria.app.data.local.listTools
import com.selvoria.app.data.local.toggleTool
import com.selvoria.app.data.local.updateTool
import com.selvoria.app.data.model.Tool
import com.selvoria.app.data.model.ToolRequest

// 工具定义：本地模式读写 local_tools，服务器模式走 api/tools。

suspend fun UnifiedRepository.listTools(): Resource<List<Tool>> =
    either(onLocal = { listTools() }, onRemote = { call { listTools() } })

suspend fun UnifiedRepository.createTool(req: ToolRequest): Resource<Tool> =
    either(onLocal = { createTool(req) }, onRemote = { call { createTool(req) } })

/**
 * id selects the tool, and req is the whole replacement definition in both branches.
 */
suspend fun UnifiedRepository.updateTool(id: String, req: ToolRequest): Resource<Tool> =
    either(onLocal = { updateTool(id, req) }, onRemote = { call { updateTool(id, req) } })

suspend fun UnifiedRepository.deleteTool(id: String): Resource<Unit> =
    either(onLocal = { deleteTool(id) }, onRemote = { call { deleteTool(id) } })

/**
 * Returns the tool after the toggle rather than Unit, so the list row can be replaced directly.
 */
suspend fun UnifiedRepository.toggleTool(id: String): Resource<Tool> =
    either(onLocal = { toggleTool(id) }, onRemote = { call { toggleTool(id) } })
