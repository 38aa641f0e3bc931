/*
 * Runs one shell command on the IO dispatcher and polls every 100 ms until it exits, reaches the
 * deadline or is stopped. Meanwhile a daemon thread drains the merged output, so the child never
 * blocks on a full pipe.
 */
package com.selvoria.app.data.local.ai

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.concurrent.thread

/**
 * Agent 会话的沙箱：用 sh -c 在会话工作区里运行命令（HOME 指向工作区），标准输出与错误合并，
 * 最多留 [MAX_OUTPUT] 个字符。超时、[shouldStop] 或协程取消时结束进程。
 */
object LocalLinuxSandboxCoordinator {
    private const val MAX_OUTPUT = 64 * 1024

    suspend fun execute(
        context: Context?,
        sessionId: String,
        workingDirectory: File,
        command: String,
        timeoutMillis: Long,
        shouldStop: () -> Boolean,
    ): LocalSandboxCommandResult = withContext(Dispatchers.IO) {
        val start = System.currentTimeMillis()
        val process = ProcessBuilder("sh", "-c", command)
            .directory(workingDirectory)
            .redirectErrorStream(true)
            .apply {
                environment()["HOME"] = workingDirectory.path
                environment()["SELVORIA_SESSION_ID"] = sessionId
                context?.cacheDir?.let { environment()["TMPDIR"] = it.path }
            }
            .start()
        // Closing stdin gives the command an immediate end of input, so a program that reads it
        // does not wait.
        process.outputStream.close()
        val output = StringBuilder()
        val reader = thread(isDaemon = true) {
            process.inputStream.bufferedReader().use { r ->
                val buf = CharArray(4096)
                while (true) {
                    val n = r.read(buf)
                    if (n < 0) break
                    // Appends only what fits in the room left under MAX_OUTPUT. Reading continues
                    // past the cap so the pipe keeps draining.
                    synchronized(output) { if (output.length < MAX_OUTPUT) output.append(buf, 0, minOf(n, MAX_OUTPUT - output.length)) }
                }
            }
        }
        var timedOut = false
        while (!process.waitFor(100, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() - start >= timeoutMillis) {
                timedOut = true
                break
            }
            if (shouldStop() || !isActive) break
        }
        // Kills the process after a timeout, stop or cancellation and waits for it, so exitValue
        // below does not throw.
        if (process.isAlive) process.destroyForcibly().waitFor()
        // Waits at most one second for the reader thread to finish copying output.
        reader.join(1000)
        // A timeout reports exit code -1. A stopped run reports whatever code the killed process
        // left.
        LocalSandboxCommandResult(
            command = command,
            output = synchronized(output) { output.toString() },
            exitCode = if (timedOut) -1 else process.exitValue(),
            durationMs = System.currentTimeMillis() - start,
            timedOut = timedOut,
        )
    }
}
