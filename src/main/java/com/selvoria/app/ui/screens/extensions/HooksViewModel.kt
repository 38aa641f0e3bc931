/*
 * Holds the hook list, the logs of one hook and the last test reply as StateFlows, all filled
 * through `launchResult` calls on `unified`. Every write (toggle, save, delete) refetches the
 * whole list in its success callback rather than patching it locally. The list is first loaded in
 * `init`.
 */
package com.selvoria.app.ui.screens.extensions

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.R
import com.selvoria.app.data.model.Hook
import com.selvoria.app.data.model.HookExecutionLog
import com.selvoria.app.data.repository.createHook
import com.selvoria.app.data.repository.deleteHook
import com.selvoria.app.data.repository.listHookLogs
import com.selvoria.app.data.repository.listHooks
import com.selvoria.app.data.repository.testHook
import com.selvoria.app.data.repository.toggleHook
import com.selvoria.app.data.repository.updateHook
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Hook 管理：列表、新建 / 编辑、启停、删除、测试与执行日志。 */
class HooksViewModel : BaseViewModel() {
    private val _hooks = MutableStateFlow<List<Hook>>(emptyList())
    val hooks: StateFlow<List<Hook>> = _hooks

    private val _logs = MutableStateFlow<List<HookExecutionLog>>(emptyList())
    /** 最近一次 [loadLogs] 的 Hook 的执行日志。 */
    val logs: StateFlow<List<HookExecutionLog>> = _logs

    private val _testResult = MutableStateFlow<JsonObject?>(null)
    /** 最近一次测试的回复（success、message、actions_executed），null 为没有要显示的。 */
    val testResult: StateFlow<JsonObject?> = _testResult

    init {
        load()
    }

    /**
     * Replaces the whole list with what `listHooks` returns; the other actions call this to
     * refresh.
     */
    fun load() = launchResult({ unified.listHooks() }) { _hooks.value = it }

    fun toggle(id: String) = launchResult({ unified.toggleHook(id) }) { load() }

    /**
     * A hook without an id has nothing stored to toggle, so it is skipped silently.
     */
    fun toggleHook(hook: Hook) {
        hook.id?.let(::toggle)
    }

    /** [id] 为 null（未保存的 Hook）时没有日志。 */
    fun loadLogs(id: String?) {
        // Clearing first means the dialog never shows another hook's entries while the request
        // runs. With a null id the list simply stays empty.
        _logs.value = emptyList()
        if (id != null) launchResult({ unified.listHookLogs(id) }) { _logs.value = it }
    }

    /** 重新读取列表与这个 Hook 的日志。 */
    fun reload(id: String?) {
        load()
        loadLogs(id)
    }

    /**
     * The reply object is stored as is. The screen shows any non-null value until
     * `clearTestResult`.
     */
    fun testHook(body: JsonObject) = launchResult({ unified.testHook(body) }) { _testResult.value = it }

    fun clearTestResult() {
        _testResult.value = null
    }

    /**
     * 新建（[editing] 为 null）或保存修改；[actions] 与 [conditions] 是 JSON 数组文本（条件可空）。
     * 成功后调用 [onDone]。
     */
    fun save(editing: Hook?, draft: Hook, actions: String, conditions: String, onDone: () -> Unit) {
        // Blank text means an empty list. Text that is not a JSON array gives null, because both
        // the parse error and `asJsonArray` on a non-array are caught; for example, "{}" and "[1,"
        // both give null.
        fun parse(text: String): List<JsonElement>? =
            if (text.isBlank()) emptyList() else runCatching { JsonParser.parseString(text).asJsonArray.toList() }.getOrNull()
        val parsedActions = parse(actions)
        val parsedConditions = parse(conditions)
        val id = editing?.id
        // Checks run in order and only the first failure sets the error. For example, a blank name
        // together with broken JSON reports only the name.
        when {
            draft.name.isBlank() -> _error.value = string(R.string.hooks_name_required)
            draft.event.isBlank() -> _error.value = string(R.string.hooks_event_required)
            parsedActions == null || parsedConditions == null -> _error.value = string(R.string.hooks_json_invalid)
            else -> {
                val hook = draft.copy(name = draft.name.trim(), event = draft.event.trim(), actions = parsedActions, conditions = parsedConditions)
                // `onDone` runs before `load`, so the form closes at once while the list is
                // refetched. A null `id` means create, otherwise update that id.
                launchResult({ if (id == null) unified.createHook(hook) else unified.updateHook(id, hook) }) {
                    onDone()
                    load()
                }
            }
        }
    }

    fun delete(hook: Hook) {
        // An unsaved hook has no server copy, so nothing is sent.
        val id = hook.id ?: return
        launchResult({ unified.deleteHook(id) }) { load() }
    }
}
