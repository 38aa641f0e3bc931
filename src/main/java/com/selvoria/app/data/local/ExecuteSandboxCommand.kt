/*
 * Runs a shell command in the sandbox workspace of an Agent session. It first checks the input in
 * order: blank command, unknown session, non-agent session mode, missing app context, then an
 * unresolved workspace directory. Each failed check returns a result with exitCode -1 and an error
 * text instead of running anything. Otherwise LocalLinuxSandboxCoordinator executes the command
 * with a clamped timeout. Its output is copied into the result, and an exception it throws is
 * turned into an error result.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalLinuxSandboxCoordinator
import com.selvoria.app.data.local.ai.LocalSandboxCommandResult
import java.util.concurrent.TimeUnit

suspend fun LocalRepository.executeSandboxCommand(
    sessionId: String,
    command: String,
    timeoutSeconds: Int
): LocalSandboxCommandResult {
    val normalizedCommand = command.trim()
    if (normalizedCommand.isEmpty()) {
        // Blank or whitespace-only input echoes the raw command; every later result carries the
        // trimmed command.
        return LocalSandboxCommandResult(
            command = command,
            output = "",
            exitCode = -1,
            durationMs = 0L,
            timedOut = false,
            error = "命令不能为空"
        )
    }
    val session = sessionDao.getById(sessionId)
        ?: return LocalSandboxCommandResult(
            command = normalizedCommand,
            output = "",
            exitCode = -1,
            durationMs = 0L,
            timedOut = false,
            error = "会话不存在"
        )
    // The mode comparison ignores case, so "Agent" and "AGENT" both pass.
    if (!session.sessionMode.equals("agent", ignoreCase = true)) {
        return LocalSandboxCommandResult(
            command = normalizedCommand,
            output = "",
            exitCode = -1,
            durationMs = 0L,
            timedOut = false,
            error = "只有 Agent 会话可以打开沙箱终端"
        )
    }
    val context = appContext
        ?: return LocalSandboxCommandResult(
            command = normalizedCommand,
            output = "",
            exitCode = -1,
            durationMs = 0L,
            timedOut = false,
            error = "应用上下文不可用"
        )
    val workingDirectory = LocalWorkspaceStorage.resolve(context.filesDir, sessionId)
        ?: return LocalSandboxCommandResult(
            command = normalizedCommand,
            output = "",
            exitCode = -1,
            durationMs = 0L,
            timedOut = false,
            error = "会话工作区不可用"
        )

    return runCatching {
        // The timeout is clamped to 1..600 seconds before conversion, e.g. 0 becomes 1000 ms and
        // 900 becomes 600000 ms; shouldStop never asks for a stop.
        LocalLinuxSandboxCoordinator.execute(
            context = context,
            sessionId = sessionId,
            workingDirectory = workingDirectory,
            command = normalizedCommand,
            timeoutMillis = TimeUnit.SECONDS.toMillis(timeoutSeconds.coerceIn(1, 600).toLong()),
            shouldStop = { false }
        )
    }.map {
        // On success the coordinator's fields are copied and error keeps its default.
        LocalSandboxCommandResult(
            command = normalizedCommand,
            output = it.output,
            exitCode = it.exitCode,
            durationMs = it.durationMs,
            timedOut = it.timedOut
        )
    }.getOrElse {
        // An exception from execute becomes exitCode -1 with its message, or a fixed text when the
        // message is null.
        LocalSandboxCommandResult(
            command = normalizedCommand,
            output = "",
            exitCode = -1,
            durationMs = 0L,
            timedOut = false,
            error = it.message ?: "沙箱命令执行失败"
        )
    }
}
