/*
 * Result of an action: success flag, type and message.
 */
package com.selvoria.app.data.local.ai

data class ActionResult(
    val success: Boolean,
    val type: String,
    val message: String
)
