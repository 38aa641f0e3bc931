package com.selvoria.app.ui.screens.aiconfig

/**
 * Maps a row index to the key of the item at that index.
 */
internal class LocalAiModelItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    /**
     * The index must lie within items, and key must return a distinct value per item, since lazy
     * lists reject duplicate keys.
     */
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
