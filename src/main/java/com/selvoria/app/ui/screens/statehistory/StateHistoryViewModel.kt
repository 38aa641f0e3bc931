/*
 * Loads the session list and the selected session's state snapshots for the history screen.
 * Sessions are turned into JSON objects, with a "name" added when they have a display name. The
 * init block calls refresh; refresh and select both end in loadSnapshots. Only the reply for the
 * session that is still selected is applied.
 */
package com.selvoria.app.ui.screens.statehistory

import com.google.gson.JsonObject
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.StateSnapshot
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.data.repository.listStateSnapshots
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 状态历史：选一个会话，读出其中角色状态与关系的快照。 */
class StateHistoryViewModel : BaseViewModel() {
    /** 会话的 JSON，另加 "name"（显示名；没有名字时不加，页面显示“未命名会话”）。 */
    private val _sessions = MutableStateFlow<List<JsonObject>>(emptyList())
    val sessions: StateFlow<List<JsonObject>> = _sessions

    private val _selectedSession = MutableStateFlow<JsonObject?>(null)
    val selectedSession: StateFlow<JsonObject?> = _selectedSession

    /** 按时间先后。 */
    private val _snapshots = MutableStateFlow<List<StateSnapshot>>(emptyList())
    val snapshots: StateFlow<List<StateSnapshot>> = _snapshots

    init {
        refresh()
    }

    fun select(session: JsonObject) {
        // Selecting sets the session first, so the reply check in loadSnapshots compares against
        // the new id.
        _selectedSession.value = session
        loadSnapshots()
    }

    /** 重读会话列表与快照；原来选中的会话（按 id）保留，否则选第一个。 */
    fun refresh() = launchResult({ unified.listSessions() }) { list ->
        val objects = list.map { s ->
            ServiceContainer.gson.toJsonTree(s).asJsonObject.apply { s.displayName?.let { addProperty("name", it) } }
        }
        // The list is published before the selection, so the dropdown never lacks the session it
        // shows as selected.
        _sessions.value = objects
        val id = idOf(_selectedSession.value)
        // The previous selection is kept if its id is still in the list; otherwise the first
        // session is chosen. An empty list gives null, and loadSnapshots then clears the
        // snapshots.
        _selectedSession.value = objects.firstOrNull { idOf(it) == id } ?: objects.firstOrNull()
        loadSnapshots()
    }

    private fun loadSnapshots() {
        // With no selection, or a session without an id, the snapshots are emptied and nothing is
        // fetched.
        val id = idOf(_selectedSession.value) ?: return run { _snapshots.value = emptyList() }
        // 切换会话后才到的旧回复不覆盖新会话的快照。
        launchResult({ unified.listStateSnapshots(id) }) { if (idOf(_selectedSession.value) == id) _snapshots.value = it }
    }

    /**
     * Returns null when the session is null or has no "id" member.
     */
    private fun idOf(session: JsonObject?): String? = session?.get("id")?.asString
}
