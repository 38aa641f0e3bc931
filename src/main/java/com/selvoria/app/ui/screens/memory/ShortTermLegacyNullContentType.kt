/*
 * Returns null for any argument, so all items share one content type.
 */
package com.selvoria.app.ui.screens.memory

object ShortTermLegacyNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(idx: Any?): Nothing? = null
}
