/*
 * Holds the task list for the task center screen plus the session and workflow choices its form
 * needs. Each repository call goes through launchResult, and the second lambda receives the first
 * lambda's result. Every change to a task reloads the whole list afterwards instead of patching it
 * locally.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.TaskItem
import com.selvoria.app.data.model.TaskRequest
import com.selvoria.app.data.model.Workflow
import com.selvoria.app.data.repository.createTask
import com.selvoria.app.data.repository.deleteTask
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.data.repository.listTasks
import com.selvoria.app.data.repository.listWorkflows
import com.selvoria.app.data.repository.resetTaskStatistics
import com.selvoria.app.data.repository.runTask
import com.selvoria.app.data.repository.toggleTask
import com.selvoria.app.data.repository.updateTask
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TaskCenterViewModel : BaseViewModel() {

    private val _list = MutableStateFlow<List<TaskItem>>(emptyList())
    val list: StateFlow<List<TaskItem>> = _list.asStateFlow()

    /**
     * The task list starts loading as soon as the model is created. Session and workflow choices
     * do not load until loadChoices is called.
     */
    init { load() }

    fun load() {
        launchResult({ unified.listTasks() }, { _list.value = it })
    }

    fun create(req: TaskRequest, onDone: () -> Unit) {
        // clearError drops any name error set earlier by save before the form closes and the list
        // is refreshed.
        launchResult({ unified.createTask(req) }, { clearError(); onDone(); load() })
    }

    fun update(id: String, req: TaskRequest, onDone: () -> Unit) {
        launchResult({ unified.updateTask(id, req) }, { clearError(); onDone(); load() })
    }

    fun delete(id: String) {
        launchResult({ unified.deleteTask(id) }, { load() })
    }

    fun toggle(id: String) {
        launchResult({ unified.toggleTask(id) }, { load() })
    }

    fun run(id: String) {
        launchResult({ unified.runTask(id) }, {
            showToast(string(R.string.tasks_executed))
            load()
        })
    }

    fun toggleEnabled(task: TaskItem) {
        // A task without an id is ignored, so no toggle request is sent for it.
        task.id?.let(::toggle)
    }

    /** 清掉上次运行、状态与错误；[id] 为 null（未保存的任务）时什么也不做。 */
    fun resetStatistics(id: String?) {
        if (id != null) launchResult({ unified.resetTaskStatistics(id) }, { load() })
    }

    private val _sessions = MutableStateFlow<List<Session>>(emptyList())
    /** 表单里可选的目标会话。 */
    val sessions: StateFlow<List<Session>> = _sessions.asStateFlow()

    private val _workflows = MutableStateFlow<List<Workflow>>(emptyList())
    /** 表单里 workflow 类任务可选的工作流。 */
    val workflows: StateFlow<List<Workflow>> = _workflows.asStateFlow()

    /**
     * These are two separate launches, so either list may arrive first.
     */
    fun loadChoices() {
        launchResult({ unified.listSessions() }, { _sessions.value = it })
        launchResult({ unified.listWorkflows() }, { _workflows.value = it })
    }

    /** 检查名称后新建（[editing] 为 null）或保存修改，成功后关闭表单（[onDone]）；保存的错误显示在页面上，表单留着。 */
    fun save(editing: TaskItem?, req: TaskRequest, onDone: () -> Unit) {
        // A name such as "  " counts as blank. The error is shown and no request is sent.
        if (req.name.isBlank()) {
            _error.value = string(R.string.tasks_name_required)
            return
        }
        val id = editing?.id
        // An edited task whose id is null is saved through create rather than update.
        if (id == null) create(req, onDone) else update(id, req, onDone)
    }
}
