/*
 * Defines the fixed hook presets offered in the template dialog. Each preset carries its event,
 * plus its actions and conditions as raw JSON array text. HooksScreen parses that text into a new
 * unsaved Hook when a preset is picked.
 */
package com.selvoria.app.ui.screens.extensions

/** 内置的 Hook 模板：选中后作为新建表单的初值。动作与条件是 JSON 数组文本。 */
internal data class HookTemplate(
    val name: String,
    val description: String,
    val event: String,
    val actions: String,
    val conditions: String = "",
)

/**
 * List order is the order shown in the dialog. Presets without conditions keep the empty default,
 * which the picker turns into an empty list instead of parsing it.
 */
internal val builtinHookTemplates = listOf(
    HookTemplate(
        "回合结束通知", "角色每回复一轮，发一条带心情与好感的通知", "character.after_turn.finished",
        """[{"type":"notify","title":"回合结束","message":"心情 {{mood}}，好感 {{affection}}"}]""",
    ),
    HookTemplate(
        "高好感提醒", "好感达到 90 时提醒", "character.after_turn.finished",
        """[{"type":"notify","title":"好感提醒","message":"好感已达 {{affection}}"}]""",
        """[{"field":"affection","op":">=","value":"90"}]""",
    ),
    HookTemplate(
        "回合前注入提示", "每轮对话前往提示词里加一段要求", "character.before_turn.finished",
        """[{"type":"inject_prompt","key":"style","content":"回复保持简洁，不超过三句话。"}]""",
    ),
    HookTemplate(
        "模型调用日志", "每次调用模型后写一条本地日志", "model.after_call",
        """[{"type":"log","message":"模型调用完成：{{session_id}}"}]""",
    ),
)
