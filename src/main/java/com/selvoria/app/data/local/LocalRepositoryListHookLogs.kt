/*
 * Fetches recent hook execution logs, either for one hook or across all hooks, and maps them to
 * models.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.model.HookExecutionLog

internal suspend fun LocalRepository.listHookLogs(limit: Int, hookId: String?): List<HookExecutionLog> {
    // Out-of-range limits are clamped; for example, 0 becomes 1 and 1000 becomes 500.
    val safeLimit = limit.coerceIn(1, 500)
    // A null or blank hook id lists every hook's logs.
    val rows = if (!hookId.isNullOrBlank()) {
        db.hookLogDao().listByHook(hookId = hookId, limit = safeLimit)
    } else {
        db.hookLogDao().listAll(limit = safeLimit)
    }
    return rows.map { it.toHookExecutionLog() }
}
