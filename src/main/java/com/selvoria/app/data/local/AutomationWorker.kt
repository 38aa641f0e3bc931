/*
 * A WorkManager worker that reads a job type and target id from its input data and, in local mode,
 * runs the matching LocalRepository job. Afterwards it calls handleAutomationWorkerFinished, which
 * comes after the job whether the job succeeded or failed. Missing inputs or server mode end with
 * success before either step.
 */
package com.selvoria.app.data.local

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.selvoria.app.ServiceContainer

/** 到点运行一个定时任务、工作流或主动聊天，然后排下一次；服务器模式下由服务器调度，这里什么也不做。 */
class AutomationWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val type = inputData.getString(KEY_TYPE) ?: return Result.success()
        val id = inputData.getString(KEY_TARGET) ?: return Result.success()
        if (!ServiceContainer.prefs.isLocalMode) return Result.success()
        val repo = ServiceContainer.localRepository
        // 运行的结果与错误记在任务 / 工作流的行里；这里只保证之后照样排下一次。
        runCatching {
            // An unrecognized type runs nothing but still reaches the finished call below.
            when (type) {
                "task" -> repo.runTask(id)
                "workflow" -> repo.runWorkflow(id)
                "proactive" -> repo.runProactiveTurn(id)
            }
        }.onFailure { LocalLogger.w("Automation", "$type $id 运行失败", it) }
        repo.handleAutomationWorkerFinished(type, id)
        // Always reports success, so WorkManager never retries; failures show up only in the log.
        return Result.success()
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_TARGET = "target_id"
    }
}
