/*
 * Breaks a wrapped comparator's ties by file name, ignoring case.
 */
package com.selvoria.app.data.local

import java.io.File

class ThenByNameComparator(private val previous: Comparator<File>) : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Lowercasing makes names such as "b.txt" and "B.txt" compare equal.
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
