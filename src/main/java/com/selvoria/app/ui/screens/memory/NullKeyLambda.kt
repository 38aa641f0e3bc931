package com.selvoria.app.ui.screens.memory

/**
 * Always returns null, so items keyed through this get no explicit key.
 */
object NullKeyLambda : Function1<Any?, Nothing?> {
    override fun invoke(idx: Any?): Nothing? = null
}
