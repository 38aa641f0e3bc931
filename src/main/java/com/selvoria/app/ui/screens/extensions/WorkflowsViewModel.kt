/*
 * Holds the workflow list, the selectable sessions and the AI generation state for the workflow
 * screen. Every mutating request goes through launchResult, and on success the whole list is
 * fetched again rather than patched locally. AI generation runs on its own coroutine with separate
 * generating, draft and error flows, so its failures never reach the screen-wide error. The screen
 * reads aiDraft and copies an adopted draft into its form before calling clearAi.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.data.local.queueFor
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.Workflow
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createWorkflow
import com.selvoria.app.data.repository.deleteWorkflow
import com.selvoria.app.data.repository.generateWorkflow
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.data.repository.listWorkflows
import com.selvoria.app.data.repository.resetWorkflowStatistics
import com.selvoria.app.data.repository.runWorkflow
import com.selvoria.app.data.repository.toggleWorkflow
import com.selvoria.app.data.repository.updateWorkflow
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 工作流：列表、新建 / 编辑、启停、立即运行、重置统计、删除，以及让 AI 按描述生成。 */
class WorkflowsViewModel : BaseViewModel() {
    private val _workflows = MutableStateFlow<List<Workflow>>(emptyList())
    val workflows: StateFlow<List<Workflow>> = _workflows

    private val _sessions = MutableStateFlow<List<Session>>(emptyList())
    /** 表单里可选的运行会话。 */
    val sessions: StateFlow<List<Session>> = _sessions

    private val _generating = MutableStateFlow(false)
    val generating: StateFlow<Boolean> = _generating

    private val _aiDraft = MutableStateFlow<Workflow?>(null)
    /** AI 生成、尚未采用的工作流。 */
    val aiDraft: StateFlow<Workflow?> = _aiDraft

    private val _aiError = MutableStateFlow<String?>(null)
    val aiError: StateFlow<String?> = _aiError

    init {
        load()
    }

    /**
     * Replaces the whole list with the latest fetch; it is called again after each successful
     * change.
     */
    fun load() = launchResult({ unified.listWorkflows() }) { _workflows.value = it }

    fun loadSessions() = launchResult({ unified.listSessions() }) { _sessions.value = it }

    /**
     * The new enabled state comes from reloading the list, not from changing the item locally.
     */
    fun toggle(id: String) = launchResult({ unified.toggleWorkflow(id) }) { load() }

    /** 立即运行，等它结束；结果（状态、错误）显示在卡片上。 */
    fun execute(id: String) = launchResult({ unified.runWorkflow(id) }) {
        // The toast and reload run only after the run request returns success.
        showToast(string(R.string.workflows_executed))
        load()
    }

    fun resetStatistics(id: String?) {
        // A workflow without an id is ignored, and no request is made.
        if (id != null) launchResult({ unified.resetWorkflowStatistics(id) }) { load() }
    }

    /** 检查名称后新建（[editing] 为 null 或没有 id）或保存修改；成功后调用 [onDone]。 */
    fun save(editing: Workflow?, draft: Workflow, onDone: () -> Unit) {
        // A blank name stops here with a screen error, so no request is sent and the form stays
        // open.
        if (draft.name.isBlank()) {
            _error.value = string(R.string.workflows_name_required)
            return
        }
        val id = editing?.id
        // A null id creates the workflow, covering both new workflows and AI drafts. onDone closes
        // the form before the reload starts.
        launchResult({ if (id == null) unified.createWorkflow(draft) else unified.updateWorkflow(id, draft) }) {
            onDone()
            load()
        }
    }

    fun delete(workflow: Workflow) {
        // A workflow without an id cannot be deleted, and the call returns silently.
        val id = workflow.id ?: return
        launchResult({ unified.deleteWorkflow(id) }) { load() }
    }

    /** 让 AI 按 [prompt] 写一个工作流放进 [aiDraft]；本地模式没有聊天模型时直接提示。 */
    fun generate(prompt: String) {
        viewModelScope.launch {
            _aiError.value = null
            _aiDraft.value = null
            // In local mode with an empty chat queue, no request is made and only the no-model
            // message is set.
            if (unified.isLocal && unified.local.queueFor("chat").isEmpty()) {
                _aiError.value = string(R.string.workflows_ai_no_model)
                return@launch
            }
            // generating brackets only the remote call, so the local-mode early return never shows
            // the spinner.
            _generating.value = true
            when (val r = unified.generateWorkflow(prompt)) {
                is Resource.Success -> _aiDraft.value = r.data
                is Resource.Error -> _aiError.value = string(R.string.workflows_ai_generate_failed, r.message)
                // Loading is not expected from this call and is ignored, leaving the draft and
                // error empty.
                Resource.Loading -> Unit
            }
            _generating.value = false
        }
    }

    /**
     * Clears only the AI draft and error; a running generation is not cancelled.
     */
    fun clearAi() {
        _aiDraft.value = null
        _aiError.value = null
    }
}
