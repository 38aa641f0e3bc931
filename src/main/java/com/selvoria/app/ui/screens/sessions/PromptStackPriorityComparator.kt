/*
 * Sorts prompt stack items by ascending priority; compareValues puts any null first.
 */
package com.selvoria.app.ui.screens.sessions

class PromptStackPriorityComparator : Comparator<PromptStackItem> {
    override fun compare(o1: PromptStackItem, o2: PromptStackItem): Int {
        return compareValues(o1.priority, o2.priority)
    }
}
