/*
 * Binds one attachment to a remove callback, giving a no-argument click handler.
 */
package com.selvoria.app.ui.screens.chat

internal class RemoveAttachmentAction(
    private val onRemove: (Map<String, Any>) -> Unit,
    private val attachment: Map<String, Any>
) : () -> Unit {
    override fun invoke() {
        onRemove(attachment)
    }
}
