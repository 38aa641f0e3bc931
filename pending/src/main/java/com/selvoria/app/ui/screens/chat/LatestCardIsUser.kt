package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Reads isUser from a Message; any other receiver throws ClassCastException.
 */
private object LatestCardIsUser : PropertyReference1Impl(Message::class.java, "isUser", "isUser()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Message).isUser
    }
