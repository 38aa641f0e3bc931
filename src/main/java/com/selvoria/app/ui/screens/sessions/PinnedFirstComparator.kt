/*
 * Chains onto another comparator, putting pinned sessions first only when that comparator ties.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session

/** Tie-breaker: pinned sessions before unpinned ones. */
class PinnedFirstComparator(
    private val previous: Comparator<Session>,
) : Comparator<Session> {
    override fun compare(a: Session, b: Session): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        val pinA = a.pinned == true
        val pinB = b.pinned == true
        // Swapped arguments sort true first; a null pinned counts as false.
        return compareValues(pinB, pinA)
    }
}
