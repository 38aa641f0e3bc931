package com.selvoria.app.ui.screens.aiconfig

/**
 * Maps a row index to the content type of the item at that index.
 */
internal class LocalAiModelItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    /**
     * The index must lie within items. Rows with equal content types can reuse each other's
     * compositions.
     */
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
