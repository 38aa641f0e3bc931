/*
 * Returns the key function's result for the item at a list index.
 */
package com.selvoria.app.ui.screens.memory

class LongTermLegacyItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }

}
