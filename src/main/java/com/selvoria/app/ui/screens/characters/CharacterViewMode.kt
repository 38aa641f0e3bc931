package com.selvoria.app.ui.screens.characters

/** 角色列表的显示方式；以 [name] 存入 prefs.characterViewMode。 */
enum class CharacterViewMode {
    LIST, GRID;

    companion object {
        /** 未存过或无法识别的值按列表显示。 */
        fun fromStorage(value: String?): CharacterViewMode = entries.firstOrNull { it.name == value } ?: LIST
    }
}
