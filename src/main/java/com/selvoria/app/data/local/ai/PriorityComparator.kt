/*
 * Compares map entries by their priority field, ascending. Only Int values are read; anything
 * else, such as 5.0 or a missing key, counts as 100.
 */
package com.selvoria.app.data.local.ai

import kotlin.comparisons.compareValues

// 按 Map 中的 priority 字段升序比较，缺省为 100
internal class PriorityComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val priorityA = (a as Map<String, Any?>)["priority"] as? Int ?: 100
        val priorityB = (b as Map<String, Any?>)["priority"] as? Int ?: 100
        return compareValues(priorityA, priorityB)
    }
}
