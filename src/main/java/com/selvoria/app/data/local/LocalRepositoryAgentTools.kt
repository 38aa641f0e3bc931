/*
 * Dispatches agent tool calls by name on the IO dispatcher. Each tool is handled by a helper that
 * returns a result map. Skill tools read enabled skill rows and their stored files, db_query runs
 * one read-only statement, and file tools resolve paths inside the session's workspace.
 * autoConnectMcpServers and the hook-log mapping are separate entry points built on the same
 * repository.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonParser
import com.selvoria.app.data.local.db.LocalHookLogEntity
import com.selvoria.app.data.local.db.LocalSkillEntity
import com.selvoria.app.data.model.HookExecutionLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Agent 的本地工具：skill_ 开头的技能工具、db_query，以及工作区文件（list_files、read_file、write_file）。
 * 结果都是 {success, ...}，失败时 {success: false, error}，交回给模型。
 */
suspend fun LocalRepository.handleLocalToolCall(sessionId: String, name: String, arguments: Map<String, Any?>): Map<String, Any?> =
    withContext(Dispatchers.IO) {
        // Any exception from a tool becomes a failure map carrying the message or the class name,
        // so the model always receives a result.
        runCatching {
            when (name) {
                "skill_list", "skill_read" -> executeLocalSkillTool(name, arguments)
                "db_query" -> dbQuery(arguments["sql"]?.toString().orEmpty())
                "list_files", "read_file", "write_file" -> workspaceFileTool(sessionId, name, arguments)
                else -> mapOf("success" to false, "error" to "未知工具：$name")
            }
        }.getOrElse { mapOf("success" to false, "error" to (it.message ?: it.javaClass.simpleName)) }
    }

/** 技能工具（阻塞）：skill_list 列出启用的技能；skill_read 按名字或别名读技能目录里的文件。 */
fun LocalRepository.executeLocalSkillTool(name: String, arguments: Map<String, Any?>): Map<String, Any?> {
    // runBlocking bridges to the suspend DAO; disabled skills are invisible to both list and read.
    val skills = runBlocking { db.skillDao().listAll() }.filter { it.enabled }
    return when (name) {
        "skill_list" -> mapOf("success" to true, "skills" to skills.map { mapOf("name" to it.name, "aliases" to aliasesOf(it), "description" to it.description.orEmpty()) })
        "skill_read" -> {
            val wanted = arguments["name"]?.toString()?.trim().orEmpty()
            // Matches the exact name or any alias; an empty name matches only a skill with an
            // empty alias.
            val skill = skills.firstOrNull { it.name == wanted || wanted in aliasesOf(it) }
                ?: return mapOf("success" to false, "error" to "没有启用的技能「$wanted」")
            // A missing or blank file argument defaults to SKILL.md.
            val file = arguments["file"]?.toString()?.takeIf { it.isNotBlank() } ?: "SKILL.md"
            val content = localSkillStorage?.readFile(skill.name, file)
                ?: return mapOf("success" to false, "error" to "技能「${skill.name}」没有文件 $file", "files" to localSkillStorage?.listFiles(skill.name).orEmpty())
            mapOf("success" to true, "name" to skill.name, "file" to file, "content" to content)
        }
        else -> mapOf("success" to false, "error" to "未知的技能工具：$name")
    }
}

private fun aliasesOf(skill: LocalSkillEntity): List<String> =
    runCatching { JsonParser.parseString(skill.aliasesJson).asJsonArray.map { it.asString } }.getOrDefault(emptyList())

private fun LocalRepository.dbQuery(sql: String): Map<String, Any?> {
    // Trailing semicolons are stripped first, so "SELECT 1;;" passes, while any semicolon left
    // inside rejects the statement.
    val statement = sql.trim().trimEnd(';')
    // The verb is everything before the first space, upper-cased.
    val verb = statement.substringBefore(' ').uppercase()
    if (verb !in setOf("SELECT", "WITH", "PRAGMA") || ';' in statement) {
        return mapOf("success" to false, "error" to "只允许单条只读查询（SELECT/WITH/PRAGMA）")
    }
    val rows = mutableListOf<Map<String, Any?>>()
    db.openHelper.readableDatabase.query(statement).use { c ->
        while (rows.size < 50 && c.moveToNext()) {
            rows += (0 until c.columnCount).associate { i ->
                c.getColumnName(i) to when (c.getType(i)) {
                    android.database.Cursor.FIELD_TYPE_NULL -> null
                    android.database.Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                    android.database.Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                    // BLOB columns become a placeholder string rather than bytes.
                    android.database.Cursor.FIELD_TYPE_BLOB -> "<blob>"
                    else -> c.getString(i)
                }
            }
        }
    }
    return mapOf("success" to true, "rows" to rows, "row_count" to rows.size)
}

private fun LocalRepository.workspaceFileTool(sessionId: String, name: String, arguments: Map<String, Any?>): Map<String, Any?> {
    // Without an app context there is no files directory, so every file tool fails.
    val workspace = appContext?.filesDir?.let { LocalWorkspaceStorage.resolve(it, sessionId) }
        ?: return mapOf("success" to false, "error" to "会话工作区不可用")
    val path = arguments["path"]?.toString().orEmpty()
    // A null from child is reported as a path outside the workspace.
    val file = LocalWorkspaceStorage.child(workspace, path) ?: return mapOf("success" to false, "error" to "路径不在工作区内：$path")
    return when (name) {
        "list_files" -> mapOf("success" to true, "files" to file.listFiles().orEmpty().sortedBy { it.name }.map {
            mapOf("name" to it.name, "directory" to it.isDirectory, "size" to it.length())
        })
        "read_file" -> if (file.isFile) mapOf("success" to true, "content" to file.readText().take(64 * 1024)) else mapOf("success" to false, "error" to "文件不存在：$path")
        else -> {
            // Missing parent directories are created, and an existing file is overwritten.
            file.parentFile?.mkdirs()
            file.writeText(arguments["content"]?.toString().orEmpty())
            mapOf("success" to true, "path" to path, "size" to file.length())
        }
    }
}

/** 连接所有启用且设为自动连接、尚未连接的 MCP 服务；单个失败只记日志。 */
suspend fun LocalRepository.autoConnectMcpServers() {
    // The flag stays true for the whole pass and is cleared in finally, even if listing the
    // servers throws.
    mcpAutoConnectRunning.set(true)
    try {
        db.mcpServerDao().listAll().filter { it.enabled && it.autoConnect && !localMcpRuntime.isConnected(it.id) }.forEach { server ->
            runCatching { localMcpRuntime.connect(server) }
                .onFailure { LocalLogger.w("LocalRepository", "自动连接 MCP ${server.name} 失败", it) }
        }
    } finally {
        mcpAutoConnectRunning.set(false)
    }
}

/**
 * Copies the stored hook log fields into the model object in constructor order.
 */
fun LocalHookLogEntity.toHookExecutionLog() =
    HookExecutionLog(id, hookId, eventId, status, actionsExecuted, error, durationMs, conversationId, eventType, createdAt)
