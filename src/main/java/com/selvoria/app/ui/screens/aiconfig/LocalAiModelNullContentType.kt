package com.selvoria.app.ui.screens.aiconfig

/**
 * Default per-item content type: always null.
 */
internal object LocalAiModelNullContentType : (Any?) -> Nothing? {

    /**
     * Null gives every row the same content type, so rows can reuse each other's compositions.
     */
    override fun invoke(
        it: Any?,
    ): Nothing? = null
}
