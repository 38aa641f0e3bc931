/*
 * Sorts custom prompt items by ascending order; compareValues puts any null first.
 */
package com.selvoria.app.ui.screens.sessions

class CustomPromptOrderComparator : Comparator<CustomPromptItem> {
    override fun compare(o1: CustomPromptItem, o2: CustomPromptItem): Int {
        return compareValues(o1.order, o2.order)
    }
}
