/*
 * Maps an index to null after reading the item there, so an out-of-range index throws.
 */
package com.selvoria.app.ui.screens.aiconfig

internal class IndexedContentFunction(
    private val items: List<FailoverQueueItem>,
) : (Int) -> Any? {
    // 读取该项但不提供内容类型
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
