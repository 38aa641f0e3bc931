/*
 * Wraps a throwable with its iteration; the message is the throwable's, or empty when that is
 * null.
 */
package com.selvoria.app.data.local.ai

class ToolLoopModelError(
    val original: Throwable,
    val iteration: Int
) : Exception(original.message.orEmpty())
