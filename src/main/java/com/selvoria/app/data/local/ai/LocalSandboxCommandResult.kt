package com.selvoria.app.data.local.ai

/** 沙箱里一条命令的结果；[error] 非空表示命令没能运行（[exitCode] 为 -1）。 */
data class LocalSandboxCommandResult(
    val command: String,
    val output: String,
    val exitCode: Int,
    val durationMs: Long,
    val timedOut: Boolean,
    val error: String? = null,
)
