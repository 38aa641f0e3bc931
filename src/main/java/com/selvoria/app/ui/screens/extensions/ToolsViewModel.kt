/*
 * Holds the tool list as a read-only StateFlow and fills it through the repository's list call,
 * starting once at construction. Create, update, delete and toggle each run through the shared
 * launchResult helper. On success each one calls load again, so the list is re-read rather than
 * edited in place.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Tool
import com.selvoria.app.data.model.ToolRequest
import com.selvoria.app.data.repository.createTool
import com.selvoria.app.data.repository.deleteTool
import com.selvoria.app.data.repository.listTools
import com.selvoria.app.data.repository.toggleTool
import com.selvoria.app.data.repository.updateTool
import com.selvoria.app.ui.BaseViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ToolsViewModel : BaseViewModel() {
    /**
     * Only this class writes the list; collectors see it through the read-only view below.
     */
    private val _list = MutableStateFlow<List<Tool>>(emptyList())
    val list: StateFlow<List<Tool>> = _list.asStateFlow()

    /**
     * Fetching at construction means the screen receives data without calling load itself.
     */
    init {
        load()
    }

    fun load() {
        launchResult(
            action = { unified.listTools() },
            onSuccess = { _list.value = it }
        )
    }

    fun create(req: ToolRequest) {
        launchResult(
            action = { unified.createTool(req) },
            onSuccess = { load() }
        )
    }

    fun update(id: String, req: ToolRequest) {
        launchResult(
            action = { unified.updateTool(id, req) },
            onSuccess = { load() }
        )
    }

    fun delete(id: String) {
        launchResult(
            action = { unified.deleteTool(id) },
            onSuccess = { load() }
        )
    }

    fun toggle(id: String) {
        launchResult(
            action = { unified.toggleTool(id) },
            onSuccess = { load() }
        )
    }
}
