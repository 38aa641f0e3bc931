package com.selvoria.app.ui.screens.plot

/**
 * 一轮用户输入：正文、类型与可选的选项文本。
 */
data class PlotUserTurn(
    val text: String,
    val origin: String,
    val choiceText: String? = null,
)
