package com.selvoria.app.ui.screens.extensions

// items(key = ...) adapter: applies the key function to the item at the given index.
internal class SkillItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * items[index] throws if index is outside the list, so index and items must stay in step.
     */
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}
