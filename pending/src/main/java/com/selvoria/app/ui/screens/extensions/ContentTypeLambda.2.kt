package com.selvoria.app.ui.screens.extensions

import kotlin.jvm.internal.Lambda

// items(contentType = ...) adapter, same index-to-item mapping.
internal class ContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * items[index] throws if index is outside the list, so index and items must stay in step.
     */
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
