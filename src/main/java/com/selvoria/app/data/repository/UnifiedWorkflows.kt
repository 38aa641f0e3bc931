/*
 * Workflow operations routed by either. onRemote always calls the API method of the same name
 * through call, while onLocal uses the matching data.local function. The one exception is create
 * and update, which share saveWorkflow locally and differ only in the id argument.
 * generateWorkflow returns an unsaved draft, which is stored only if it is then passed to
 * createWorkflow.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.deleteWorkflow
import com.selvoria.app.data.local.generateWorkflow
import com.selvoria.app.data.local.listWorkflows
import com.selvoria.app.data.local.resetWorkflowStatistics
import com.selvoria.app.data.local.runWorkflow
import com.selvoria.app.data.local.saveWorkflow
import com.selvoria.app.data.local.toggleWorkflow
import com.selvoria.app.data.model.Workflow

// 工作流：本地模式存 Room、由 WorkManager 按 cron 调度，服务器模式走 api/workflows。

suspend fun UnifiedRepository.listWorkflows(): Resource<List<Workflow>> =
    either(onLocal = { listWorkflows() }, onRemote = { call { listWorkflows() } })

/**
 * A null id makes saveWorkflow store the workflow as a new one locally; remotely, create has its
 * own API method.
 */
suspend fun UnifiedRepository.createWorkflow(workflow: Workflow): Resource<Workflow> =
    either(onLocal = { saveWorkflow(null, workflow) }, onRemote = { call { createWorkflow(workflow) } })

/**
 * Passing id to saveWorkflow selects which stored workflow the given one replaces.
 */
suspend fun UnifiedRepository.updateWorkflow(id: String, workflow: Workflow): Resource<Workflow> =
    either(onLocal = { saveWorkflow(id, workflow) }, onRemote = { call { updateWorkflow(id, workflow) } })

/**
 * Only the id is needed; the result carries no data.
 */
suspend fun UnifiedRepository.deleteWorkflow(id: String): Resource<Unit> =
    either(onLocal = { deleteWorkflow(id) }, onRemote = { call { deleteWorkflow(id) } })

suspend fun UnifiedRepository.toggleWorkflow(id: String): Resource<Workflow> =
    either(onLocal = { toggleWorkflow(id) }, onRemote = { call { toggleWorkflow(id) } })

suspend fun UnifiedRepository.runWorkflow(id: String): Resource<Workflow> =
    either(onLocal = { runWorkflow(id) }, onRemote = { call { runWorkflow(id) } })

/**
 * Returns the workflow after its statistics are reset, so the caller can show the new counters
 * without listing again.
 */
suspend fun UnifiedRepository.resetWorkflowStatistics(id: String): Resource<Workflow> =
    either(onLocal = { resetWorkflowStatistics(id) }, onRemote = { call { resetWorkflowStatistics(id) } })

/** AI 按描述写出的工作流（未保存）。 */
suspend fun UnifiedRepository.generateWorkflow(prompt: String): Resource<Workflow> =
    either(onLocal = { generateWorkflow(prompt) }, onRemote = { call { generateWorkflow(mapOf("prompt" to prompt)) } })
