package com.selvoria.app.ui.screens.chat

/** 一条助手消息的朗读：合成中、已合成（[audioPath] 是本机音频文件）或失败（[error]）。 */
data class MessageTtsUiState(
    val loading: Boolean = false,
    val audioPath: String? = null,
    val error: String? = null,
)
