/*
 * Keeps prompt blocks in an unsorted list and sorts them on every read with
 * PromptInjectionPriorityComparator. compose joins the blocks of one position with blank lines.
 */
package com.selvoria.app.data.local.ai

/**
 * 分块组装的提示词：每块有键、优先级（小的在前）与位置——"system" 进系统提示，"turn" 作为最后一条
 * 系统消息紧贴本轮。同键再加会替换旧块；会话的 disabled_prompt_keys 可按键（或键前缀）关掉某些块。
 */
class PromptStack {
    class PromptInjection(val key: String, val text: String, val priority: Int, val position: String)

    private val items = mutableListOf<PromptInjection>()

    fun add(key: String, text: String, priority: Int, position: String = "system") {
        items.removeAll { it.key == key }
        /**
         * Adding blank text only removes the old block, so it works as a delete.
         */
        if (text.isNotBlank()) items += PromptInjection(key, text.trim(), priority, position)
    }

    fun remove(key: String) = items.removeAll { it.key == key }

    val injections: List<PromptInjection> get() = items.sortedWith(PromptInjectionPriorityComparator())

    /**
     * A disabled key drops that exact key and its dotted children: "memory" drops "memory" and
     * "memory.recent" but not "memoryX".
     */
    fun compose(position: String, disabled: Collection<String> = emptyList()): String =
        injections.filter { it.position == position && disabled.none { d -> it.key == d || it.key.startsWith("$d.") } }
            .joinToString("\n\n") { it.text }

    /** 供会话详情页查看的各块摘要。 */
    fun debug(): List<Map<String, Any>> = injections.map {
        mapOf("key" to it.key, "priority" to it.priority, "position" to it.position, "length" to it.text.length, "preview" to it.text.take(120))
    }
}
