package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session

/** 各筛选条件下的会话数，显示在筛选标签上。 */
data class SessionOverview(val counts: Map<SessionFilter, Int>) {
    fun count(filter: SessionFilter): Int = counts[filter] ?: 0
}

/** [filter] 是否包含会话 [s]：标志以 `== true` 比较，null 视为未设。 */
fun SessionFilter.matches(s: Session): Boolean = when (this) {
    SessionFilter.ALL -> true
    SessionFilter.UNARCHIVED -> s.archived != true
    SessionFilter.ARCHIVED -> s.archived == true
    SessionFilter.FAVORITE -> s.favorite == true
    SessionFilter.PINNED -> s.pinned == true
    SessionFilter.PUBLIC -> s.isPublic == true
    // 绑定了角色的会话（单角色或群聊）。
    SessionFilter.BY_CHARACTER -> s.characterId != null || !s.characterIds.isNullOrEmpty()
}

fun buildSessionOverview(sessions: List<Session>): SessionOverview =
    SessionOverview(SessionFilter.entries.associateWith { f -> sessions.count { f.matches(it) } })
