/*
 * Sorts directories ahead of files by comparing the flags in swapped order.
 */
package com.selvoria.app.data.local

import java.io.File

class DirectoryFirstComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(b.isDirectory, a.isDirectory)
}
