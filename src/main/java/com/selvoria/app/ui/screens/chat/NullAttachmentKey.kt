/*
 * Maps every attachment to null, whatever its contents.
 */
package com.selvoria.app.ui.screens.chat

object NullAttachmentKey : (Map<String, Any>) -> Nothing? {
    override fun invoke(attachment: Map<String, Any>): Nothing? = null
}
