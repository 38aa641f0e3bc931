/*
 * Manages local-mode workflows. Each row holds a trigger and a JSON config whose steps are
 * prompts, run in order through runAutomationPrompt with a shared history. Saves and toggles
 * validate the trigger, upsert the row and reschedule it, and delete cancels the automation.
 * runWorkflow records status around a run. generateWorkflow asks the chat model for a draft,
 * extracts the JSON and normalizes it into an unsaved Workflow.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.ai.LocalAiStreamCallbacks
import com.selvoria.app.data.local.db.LocalWorkflowEntity
import com.selvoria.app.data.model.Workflow
import java.util.UUID

// 工作流（本地模式存在 local_workflows）：config.steps 是依次交给 AI 的提示词，后一步看得到前一步的回复；
// cron 触发的由调度器按 config.cron 自动运行。

private fun LocalWorkflowEntity.toWorkflow() = Workflow(
    id, name, description, enabled, trigger, jsonOf(configJson), sessionId, createdAt, lastRun, nextRun, status, lastError,
)

suspend fun LocalRepository.listWorkflows(): List<Workflow> = db.workflowDao().listAll().map { it.toWorkflow() }

/** 新建（[id] 为 null）或保存修改，然后重新排期。 */
suspend fun LocalRepository.saveWorkflow(id: String?, workflow: Workflow): Workflow {
    // The trigger is checked before the lookup or any write, so a bad trigger fails without
    // touching the row.
    requireSchedulable(workflow.trigger, workflow.config?.takeIf { it.isJsonObject }?.asJsonObject)
    // An id that no longer exists throws instead of creating a new row.
    val old = id?.let { db.workflowDao().getById(it) ?: throw NoSuchElementException(it) }
    val e = LocalWorkflowEntity(
        id = old?.id ?: UUID.randomUUID().toString(), name = workflow.name, description = workflow.description,
        enabled = workflow.enabled, trigger = workflow.trigger, configJson = textOf(workflow.config), createdAt = old?.createdAt ?: nowIso(),
        sessionId = workflow.sessionId?.ifBlank { null }, lastRun = old?.lastRun, nextRun = old?.nextRun,
        status = old?.status ?: "idle", lastError = old?.lastError,
    )
    db.workflowDao().upsert(e)
    scheduleWorkflow(e, replaceExisting = true)
    return db.workflowDao().getById(e.id)!!.toWorkflow()
}

suspend fun LocalRepository.deleteWorkflow(id: String) {
    db.workflowDao().deleteById(id)
    cancelAutomation("workflow", id)
}

suspend fun LocalRepository.toggleWorkflow(id: String): Workflow {
    val e = (db.workflowDao().getById(id) ?: throw NoSuchElementException(id)).let { it.copy(enabled = !it.enabled) }
    db.workflowDao().upsert(e)
    scheduleWorkflow(e, replaceExisting = true)
    return db.workflowDao().getById(id)!!.toWorkflow()
}

/** 依次运行各步；结果记进 last_run、status 与 last_error（失败时停在出错的那步）。 */
suspend fun LocalRepository.runWorkflow(id: String): Workflow {
    val wf = db.workflowDao().getById(id) ?: throw NoSuchElementException(id)
    db.workflowDao().upsert(wf.copy(status = "running"))
    val error = runCatching {
        // Non-string or blank entries are skipped, e.g. ["a", "", {}] yields only "a". A number
        // still passes, as its string form.
        val steps = configOf(wf.configJson)?.getAsJsonArray("steps")?.mapNotNull { s -> s.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } }
        // A missing or empty steps list is recorded as a failure rather than a silent success.
        require(!steps.isNullOrEmpty()) { "工作流没有步骤" }
        val history = mutableListOf<Map<String, Any?>>()
        // The history list is shared across steps, so each prompt sees the earlier replies. An
        // exception stops the loop, and the remaining steps don't run.
        steps.forEach { runAutomationPrompt(it, wf.sessionId, history) }
    }.exceptionOrNull()
    // The row is reread so that edits made during the run survive. Only the run fields are
    // replaced.
    val done = (db.workflowDao().getById(id) ?: wf).copy(
        lastRun = nowIso(), status = if (error == null) "success" else "failed", lastError = error?.let { it.message ?: it.javaClass.simpleName },
    )
    db.workflowDao().upsert(done)
    return done.toWorkflow()
}

suspend fun LocalRepository.resetWorkflowStatistics(id: String): Workflow {
    val e = (db.workflowDao().getById(id) ?: throw NoSuchElementException(id)).copy(lastRun = null, status = "idle", lastError = null)
    db.workflowDao().upsert(e)
    return e.toWorkflow()
}

/**
 * 让聊天模型按 [prompt] 的描述写一个工作流（name、description、trigger、cron、steps 的 JSON），不保存。
 */
suspend fun LocalRepository.generateWorkflow(prompt: String): Workflow {
    val ask = "请根据下面的需求设计一个自动化工作流，只输出一个 JSON 对象，字段：name（名称）、description（说明）、" +
        "trigger（\"manual\" 或 \"cron\"）、cron（五段 cron 表达式，trigger 为 cron 时必填）、steps（字符串数组，依次交给 AI 执行的指令）。\n需求：$prompt"
    // Runs over the whole chat queue with failover, sending a single user message.
    val result = aiClient.chatOnceWithFailover(
        queueFor("chat"), listOf(mapOf("role" to "user", "content" to ask)), emptyMap(), "", { false }, LocalAiStreamCallbacks(),
    )
    result.error?.let { throw IllegalStateException(it) }
    // 模型可能在 JSON 前后加说明或代码块标记，取第一个 { 到最后一个 }。
    val text = result.content
    // If the reply has no braces, indexOf returns -1 and substring throws, so the call fails
    // instead of returning an empty workflow.
    val obj = JsonParser.parseString(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1)).asJsonObject
    // Any value other than exactly "cron" becomes manual.
    val trigger = if (obj.str("trigger") == "cron") "cron" else "manual"
    val config = JsonObject().apply {
        obj.str("cron")?.let { addProperty("cron", it) }
        // A missing steps array becomes an empty one.
        add("steps", obj.getAsJsonArray("steps") ?: JsonArray())
    }
    // The name falls back to the first 20 characters of the request. The returned workflow has no
    // id and isn't saved.
    return Workflow(name = obj.str("name") ?: prompt.take(20), description = obj.str("description"), trigger = trigger, config = config)
}
