/*
 * Builds the tool lists the model receives as plain nested maps, grouped into agent, skill and
 * database tools. Each list is built fresh on every call.
 */
package com.selvoria.app.data.local.ai

/*
 * Agent 会话提供给模型的本地工具（OpenAI tools 格式）。exec 由流水线在会话工作区里执行（需用户确认），
 * 其余经 LocalRepository.handleLocalToolCall；MCP 工具另由 LocalMcpRuntime 提供，名字以 mcp__ 开头。
 */

private fun tool(name: String, description: String, properties: Map<String, Map<String, Any>> = emptyMap(), required: List<String> = emptyList()): Map<String, Any> =
    mapOf(
        "type" to "function",
        "function" to mapOf(
            "name" to name,
            "description" to description,
            "parameters" to mapOf("type" to "object", "properties" to properties, "required" to required),
        ),
    )

/**
 * One property schema entry: a JSON type and its description.
 */
private fun param(type: String, description: String) = mapOf<String, Any>("type" to type, "description" to description)

/**
 * Only command is required for exec. The default and cap on timeout_seconds are told to the model
 * in text; this schema does not enforce them.
 */
fun buildLocalAgentToolDefinitions(): List<Map<String, Any>> = listOf(
    tool("exec", "在本会话的工作区里运行一条 shell 命令（sh -c），返回输出与退出码。", mapOf(
        "command" to param("string", "要运行的命令"),
        "timeout_seconds" to param("integer", "超时秒数，默认 60，最多 600"),
    ), listOf("command")),
    tool("list_files", "列出工作区里某个目录的文件。", mapOf("path" to param("string", "相对工作区的目录，默认根目录"))),
    tool("read_file", "读取工作区里的一个文本文件。", mapOf("path" to param("string", "相对工作区的路径")), listOf("path")),
    tool("write_file", "在工作区里写入（覆盖）一个文本文件。", mapOf(
        "path" to param("string", "相对工作区的路径"),
        "content" to param("string", "文件内容"),
    ), listOf("path", "content")),
)

/**
 * skill_list takes no parameters, so it gets empty properties and an empty required list.
 */
fun buildLocalSkillToolDefinitions(): List<Map<String, Any>> = listOf(
    tool("skill_list", "列出已启用的技能（名称、别名与简介）。"),
    tool("skill_read", "读取一个技能的说明（SKILL.md）或它的其他文件，按其中的步骤完成任务。", mapOf(
        "name" to param("string", "技能名或别名"),
        "file" to param("string", "技能目录里的文件，默认 SKILL.md"),
    ), listOf("name")),
)

/**
 * The read-only rule and the 50-row limit are only described to the model here; nothing in these
 * maps enforces them.
 */
fun buildLocalDbToolDefinitions(): List<Map<String, Any>> = listOf(
    tool("db_query", "对本地数据库执行只读 SQL（SELECT/WITH/PRAGMA），最多返回 50 行。表名以 local_ 开头，如 local_sessions、local_messages、local_characters、local_character_memories。", mapOf(
        "sql" to param("string", "只读 SQL 语句"),
    ), listOf("sql")),
)
