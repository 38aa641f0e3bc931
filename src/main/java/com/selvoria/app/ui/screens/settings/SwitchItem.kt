package com.selvoria.app.ui.screens.settings

// 开关项数据类
data class SwitchItem(
    val name: String,
    val description: String,
    val state: Boolean
)
