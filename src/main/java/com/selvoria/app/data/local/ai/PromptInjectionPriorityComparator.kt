/*
 * Orders prompt injections by ascending priority, so lower numbers sort first.
 */
package com.selvoria.app.data.local.ai

import kotlin.comparisons.compareValues

internal class PromptInjectionPriorityComparator : Comparator<PromptStack.PromptInjection> {
    /**
     * Ascending priority.
     */
    override fun compare(a: PromptStack.PromptInjection, b: PromptStack.PromptInjection): Int = compareValues(a.priority, b.priority)
}
