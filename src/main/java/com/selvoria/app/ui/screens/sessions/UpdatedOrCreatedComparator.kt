/*
 * Breaks the wrapped comparator's ties by timestamp, greater first.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session

/** Tie-breaker: most-recently-updated (or created) session first within group. */
class UpdatedOrCreatedComparator(
    private val previous: Comparator<Session>,
) : Comparator<Session> {
    override fun compare(a: Session, b: Session): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // Swapping b and a puts the greater string first; a session with neither timestamp becomes
        // empty and sorts last.
        val ta = b.updatedAt ?: b.createdAt ?: ""
        val tb = a.updatedAt ?: a.createdAt ?: ""
        return compareValues(ta, tb)
    }
}
