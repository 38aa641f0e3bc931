package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.Session

/** Orders sessions that are not archived before archived ones. */
class NotArchivedFirstComparator : Comparator<Session> {
    override fun compare(a: Session, b: Session): Int {
        val notArchivedA = a.archived != true
        val notArchivedB = b.archived != true
        // Swapped arguments put true first; a null flag counts as not archived.
        return compareValues(notArchivedB, notArchivedA)
    }
}
