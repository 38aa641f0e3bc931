package com.selvoria.app.ui.screens.chat

/** 剧情模式的一个选项：选中后标题填入输入框，发送时带上 [id]。[level] 为 normal、important 或 turning。 */
data class PlotChoice(val id: String, val title: String, val level: String = "normal")
