/*
 * Handles local-mode task CRUD over the task DAO and keeps scheduling in step. Every save or
 * toggle validates the trigger, upserts the row and then reschedules it, and delete cancels the
 * automation. runTask executes immediately, outside the schedule: it runs either the workflow
 * named in the config or the task's prompt, then records the outcome on the row. After scheduling,
 * results are reread from the DAO, so the returned item reflects the row as stored.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalTaskEntity
import com.selvoria.app.data.model.TaskItem
import com.selvoria.app.data.model.TaskRequest
import java.util.UUID

// 任务中心（本地模式存在 local_tasks）：保存、启停后按触发方式重新排期；运行让 AI 回答任务的提示词。

private fun LocalTaskEntity.toTaskItem() = TaskItem(
    id, kind, name, description, enabled, trigger, jsonOf(configJson), targetSessionId, prompt, createdAt, lastRun, nextRun, status, lastError,
)

suspend fun LocalRepository.listTasks(): List<TaskItem> = db.taskDao().listAll().map { it.toTaskItem() }

private suspend fun LocalRepository.saveTask(old: LocalTaskEntity?, req: TaskRequest): TaskItem {
    // Validation runs before anything is written, so an unschedulable trigger leaves the old row
    // untouched. A non-object config is validated as null.
    requireSchedulable(req.trigger, req.config?.takeIf { it.isJsonObject }?.asJsonObject)
    // createdAt, lastRun, nextRun, status and lastError carry over from the old row. A new task
    // starts idle with no run history.
    val e = LocalTaskEntity(
        id = old?.id ?: UUID.randomUUID().toString(), kind = req.kind, name = req.name, description = req.description,
        enabled = req.enabled, trigger = req.trigger, configJson = textOf(req.config), targetSessionId = req.targetSessionId?.ifBlank { null },
        prompt = req.prompt, createdAt = old?.createdAt ?: nowIso(), lastRun = old?.lastRun, nextRun = old?.nextRun,
        status = old?.status ?: "idle", lastError = old?.lastError,
    )
    db.taskDao().upsert(e)
    scheduleTask(e, replaceExisting = true)
    return db.taskDao().getById(e.id)!!.toTaskItem()
}

suspend fun LocalRepository.createTask(req: TaskRequest): TaskItem = saveTask(null, req)

suspend fun LocalRepository.updateTask(id: String, req: TaskRequest): TaskItem =
    saveTask(db.taskDao().getById(id) ?: throw NoSuchElementException(id), req)

suspend fun LocalRepository.deleteTask(id: String) {
    db.taskDao().deleteById(id)
    cancelAutomation("task", id)
}

suspend fun LocalRepository.toggleTask(id: String): TaskItem {
    val e = (db.taskDao().getById(id) ?: throw NoSuchElementException(id)).let { it.copy(enabled = !it.enabled) }
    db.taskDao().upsert(e)
    scheduleTask(e, replaceExisting = true)
    return db.taskDao().getById(id)!!.toTaskItem()
}

/**
 * 立即运行：custom / heartbeat 让 AI 回答提示词（有目标会话时在会话里），workflow 运行 config.workflow_id
 * 的工作流。结果记进 last_run、status 与 last_error，不改排期。
 */
suspend fun LocalRepository.runTask(id: String): TaskItem {
    val task = db.taskDao().getById(id) ?: throw NoSuchElementException(id)
    // The task is marked running before it executes, so the state is visible while it runs.
    db.taskDao().upsert(task.copy(status = "running"))
    val error = runCatching {
        if (task.kind == "workflow") {
            val workflowId = configOf(task.configJson)?.str("workflow_id") ?: error("未指定工作流")
            // A workflow run that ends with lastError set also counts as a failure here, because
            // runWorkflow records its errors instead of throwing them.
            runWorkflow(workflowId).lastError?.let { error(it) }
        } else {
            runAutomationPrompt(task.prompt.orEmpty(), task.targetSessionId)
        }
    }.exceptionOrNull()
    // 运行期间行可能被编辑，以最新的行为准。
    val done = (db.taskDao().getById(id) ?: task).copy(
        lastRun = nowIso(), status = if (error == null) "success" else "failed", lastError = error?.let { it.message ?: it.javaClass.simpleName },
    )
    db.taskDao().upsert(done)
    return done.toTaskItem()
}

/** 清掉运行统计（上次运行、状态与错误）。 */
suspend fun LocalRepository.resetTaskStatistics(id: String): TaskItem {
    // Only the run statistics are cleared. The trigger, config and schedule stay as they are.
    val e = (db.taskDao().getById(id) ?: throw NoSuchElementException(id)).copy(lastRun = null, status = "idle", lastError = null)
    db.taskDao().upsert(e)
    return e.toTaskItem()
}
