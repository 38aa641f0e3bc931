package com.selvoria.app.ui.screens.chat

import androidx.compose.ui.graphics.Color

/** 输入栏右侧按钮的三种用途：空输入时语音，有内容时发送，生成中停止。 */
enum class ModernComposerAction { VOICE, SEND, STOP }

/** 聊天页固定用色（不随主题）。 */
object NekoAppColors {
    /** 红色停止按钮上的图标色。 */
    val StopContent = Color.White
}
