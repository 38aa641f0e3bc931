/*
 * Builds each index's key by passing the index and items[index] to the given key lambda.
 */
package com.selvoria.app.ui.screens.aiconfig

internal class IndexedKeyFunction(
    private val key: (Int, FailoverQueueItem) -> Any,
    private val items: List<FailoverQueueItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
