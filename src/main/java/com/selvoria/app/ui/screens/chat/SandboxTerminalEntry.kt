package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.local.ai.LocalSandboxCommandResult

/** 沙箱终端里的一条命令；[result] 为 null 且 [running] 为 false 表示没有结果（服务器模式或已停止）。 */
data class SandboxTerminalEntry(
    val command: String,
    val result: LocalSandboxCommandResult? = null,
    val running: Boolean = false,
)
