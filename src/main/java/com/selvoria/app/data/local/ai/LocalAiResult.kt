package com.selvoria.app.data.local.ai

/**
 * 一次模型调用的结果。失败时 [error] 非空、[statusCode] 为 HTTP 状态码（网络错误为 0），content 为空；
 * [usage] 的键为 prompt_tokens / completion_tokens / total_tokens；[id]/[name]/[model] 是作答的模型行
 * （id、显示名、接口模型名），由故障转移填入。
 */
data class LocalAiResult(
    val content: String = "",
    val reasoning: String = "",
    val error: String? = null,
    val statusCode: Int = 0,
    val usage: Map<String, Int> = emptyMap(),
    val toolCalls: List<Map<String, Any>> = emptyList(),
    val id: String = "",
    val name: String = "",
    val model: String = "",
)
