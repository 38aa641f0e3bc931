package com.selvoria.app.ui.screens.plot

/**
 * 樹狀圖的預計算拓撲。
 *
 * 把幾張 `Map<String, X>`（parentOf 反查、childrenOf 列表、choicesById、incomingEdgeByNode）
 * 收在一起，讓「這個 node 的 parent 是誰」「這條 edge 的入口是哪個 choice」這類查詢不用
 * 各自構建 map。
 */
internal data class GraphTopology(
    val sortedNodes: List<com.selvoria.app.data.model.PlotNodeData>,
    val byId: Map<String, com.selvoria.app.data.model.PlotNodeData>,
    val parentOf: Map<String, String?>,
    val childrenOf: Map<String, List<String>>,
    val choicesById: Map<String, com.selvoria.app.data.model.PlotChoiceData>,
    val incomingEdgeByNode: Map<String, com.selvoria.app.data.model.PlotEdgeData>,
    val currentPath: List<com.selvoria.app.data.model.PlotNodeData>,
    val currentNode: com.selvoria.app.data.model.PlotNodeData?
) {
    /** 走 parent 鏈補祖先路徑；對 stale ref / parent 環保持防禦，遇到任一個就停下。 */
    fun pathTo(nodeId: String?): List<com.selvoria.app.data.model.PlotNodeData> {
        if (nodeId == null) return emptyList()
        var node = byId[nodeId] ?: return emptyList()
        val chain = ArrayDeque<com.selvoria.app.data.model.PlotNodeData>()
        val seen = mutableSetOf<String>()
        while (true) {
            val id = node.id ?: break
            // A repeated id means a parent cycle; stopping here keeps each node once and ends the
            // loop.
            if (!seen.add(id)) break
            // addFirst keeps the result root-first: for C→B→A it returns [A, B, C].
            chain.addFirst(node)
            val parentId = parentOf[id] ?: break
            // A parent id missing from byId ends the chain at the last node found.
            node = byId[parentId] ?: break
        }
        return chain.toList()
    }

    fun levelFor(node: com.selvoria.app.data.model.PlotNodeData): String {
        val incoming = node.id?.let { incomingEdgeByNode[it] }
        val incomingChoiceId = incoming?.choiceId
        // incoming edge 的 choice 沒有 level 時，退回 parent 所選 choice 的 level。
        val parentSelectedChoiceId = node.id?.let { parentOf[it] }
            ?.let { byId[it] }?.selectedChoiceId
        val choiceLevel = incomingChoiceId?.let { choicesById[it] }?.level
            ?: parentSelectedChoiceId?.let { choicesById[it] }?.level
        // With no choice level, node.level is used, then "normal"; a "hidden" node.level also maps
        // to important.
        val baseLevel = choiceLevel ?: node.level ?: "normal"
        // hidden 在 UI 上顯示成 important。
        return if (baseLevel == "hidden") "important" else baseLevel
    }

    /**
     * 從 [incomingEdgeByNode] / [choicesById] 沿 node 的 incoming edge 找到對應 choice text；
     * text == choice.text 標 selected，text 改過則標 edited，沒有 selection 鏈結就標 manual。
     */
    fun userTurnFor(node: com.selvoria.app.data.model.PlotNodeData): PlotUserTurn? {
        val text = node.userMessage.asMessageContent().trim()
        // A blank user message gives no user turn.
        if (text.isBlank()) return null
        val incomingChoiceId = node.id?.let { incomingEdgeByNode[it]?.choiceId }
        val choiceText = incomingChoiceId
            ?.let { choicesById[it] }
            ?.text
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        val origin = when {
            choiceText == null -> "manual"
            // Both sides are trimmed, so text differing only in surrounding whitespace still
            // counts as selected.
            text == choiceText -> "selected"
            else -> "edited"
        }
        return PlotUserTurn(text = text, origin = origin, choiceText = choiceText)
    }
}
