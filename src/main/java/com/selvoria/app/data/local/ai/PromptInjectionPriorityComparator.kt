package com.selvoria.app.data.local.ai

import kotlin.comparisons.compareValues

internal class PromptInjectionPriorityComparator<T> : Comparator<Any> {
    /**
     * Ascending priority; any argument not a PromptStack.PromptInjection throws
     * ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int = compareValues((a as PromptStack.PromptInjection).priority, (b as PromptStack.PromptInjection).priority)
}
