package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.data.model.TaskItem
import com.selvoria.app.data.model.TaskRequest
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TaskCenterViewModel : BaseViewModel() {

    private val _list = MutableStateFlow<List<TaskItem>>(emptyList())
    val list: StateFlow<List<TaskItem>> = _list.asStateFlow()

    /**
     * The list is fetched on construction, so callers need not call load() first.
     */
    init { load() }

    fun load() {
        launchResult({ unified.listTasks() }, { _list.value = it })
    }

    fun create(req: TaskRequest) {
        // Mutations never patch _list directly; each one re-fetches the whole list through load(),
        // so the shown tasks always come from listTasks.
        launchResult({ unified.createTask(req) }, { load() })
    }

    fun update(id: String, req: TaskRequest) {
        launchResult({ unified.updateTask(id, req) }, { load() })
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
}
