package com.selvoria.app.ui.screens.chat

/** 一条助手消息的语音：合成中、合成好的音频地址或出错信息。 */
data class MessageTtsUiState(
    val loading: Boolean = false,
    val audioUrl: String? = null,
    val error: String? = null,
)
