package com.selvoria.app.ui.screens.extensions

import kotlin.jvm.internal.Lambda

// Default content type for items(): every item maps to null.
internal object DefaultItemKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Every item gets the same null value, so no item is set apart.
     */
    override fun invoke(item: Any?): Any? =
        null
}
