package com.selvoria.app.data.local

/** 聊天输入栏布局：紧凑（操作按钮收起）或展开（操作按钮常驻）。 */
enum class ChatInputLayoutMode { COMPACT, EXPANDED }
