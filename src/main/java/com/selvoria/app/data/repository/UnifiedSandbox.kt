package com.selvoria.app.data.repository

import com.selvoria.app.data.local.ai.LocalSandboxCommandResult
import com.selvoria.app.data.local.executeSandboxCommand

/** 聊天页的沙箱终端：只有本地模式的 Agent 会话有沙箱，服务器模式为 null。命令最长运行 60 秒。 */
suspend fun UnifiedRepository.executeSandboxCommand(sessionId: String, command: String): LocalSandboxCommandResult? =
    if (isLocal) local.executeSandboxCommand(sessionId, command, 60) else null
