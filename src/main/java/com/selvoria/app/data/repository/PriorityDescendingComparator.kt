/*
 * Sorts AI models highest priority first, with a null priority counted as 0.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.model.AiModel

/** 依 priority 由大到小排序（null 視為 0）。 */
internal class PriorityDescendingComparator : Comparator<AiModel> {
    /**
     * Passing b before a reverses the natural ascending order.
     */
    override fun compare(a: AiModel, b: AiModel): Int =
        compareValues(b.priority ?: 0, a.priority ?: 0)
}
