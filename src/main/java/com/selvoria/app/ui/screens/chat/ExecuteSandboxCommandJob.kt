/*
 * Runs a command in the session's sandbox and hands the result, which may be null, to onResult. If
 * the call throws, onResult is skipped.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.executeSandboxCommand
import com.selvoria.app.data.local.ai.LocalSandboxCommandResult

internal suspend fun executeSandboxCommandJob(onResult: (LocalSandboxCommandResult?) -> Unit, model: ChatViewModel, sessionId: String, command: String) {
        val result = model.unified.executeSandboxCommand(sessionId, command)
        onResult(result)
    }
