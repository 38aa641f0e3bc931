/*
 * Compares map entries by their numeric order field, ascending. A missing or non-numeric order
 * counts as 0, and fractional values are truncated, so 1.7 ties with 1.
 */
package com.selvoria.app.data.local.ai

import kotlin.comparisons.compareValues

// 按 Map 中的 order 字段升序比较，缺省为 0
internal class OrderComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val orderA = (a as Map<String, Any?>)["order"] as? Number ?: 0
        val orderB = (b as Map<String, Any?>)["order"] as? Number ?: 0
        return compareValues(orderA.toInt(), orderB.toInt())
    }
}
