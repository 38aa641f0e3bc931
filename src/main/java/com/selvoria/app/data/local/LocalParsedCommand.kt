/*
 * Splits slash-command text into a lowercase name, whitespace-separated args and the raw argument
 * text.
 */
package com.selvoria.app.data.local

/** 一条斜杠命令：`/name 参数...`；[name] 小写，[argText] 是命令名之后的原文。 */
data class LocalParsedCommand(val name: String, val args: List<String>, val argText: String) {
    companion object {
        private val NAME = Regex("[a-z][a-z0-9_-]*")

        /** 以 `/命令名` 开头的文本是命令，其余为 null。 */
        fun parse(text: String): LocalParsedCommand? {
            val t = text.trim()
            if (!t.startsWith("/")) return null
            // The name ends at the first space or newline: "/Jm  12 34" gives the name "jm", the
            // argText "12 34" and the args ["12", "34"].
            val name = t.substring(1).substringBefore(' ').substringBefore('\n').lowercase()
            // Names that do not start with a letter, or that contain other characters, make the
            // text a non-command.
            if (!NAME.matches(name)) return null
            val argText = t.substring(1 + name.length).trim()
            return LocalParsedCommand(name, argText.split(Regex("\\s+")).filter { it.isNotEmpty() }, argText)
        }
    }
}
