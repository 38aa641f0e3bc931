/*
 * Holds the loaded plot graph for the screen and wraps the repository's plot calls. loadGraph,
 * getMermaid and switchBranch go through the base class's launchResult. getBranchPreview launches
 * on its own so that it always answers its callback, with an empty list on error. A successful
 * switch shows a toast and then reloads, which updates the graphData flow.
 */
package com.selvoria.app.ui.screens.plot

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.plotGraph
import com.selvoria.app.data.repository.plotMermaid
import com.selvoria.app.data.repository.plotPath
import com.selvoria.app.data.repository.switchPlotBranch
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 剧情图页：一个会话的剧情图、分支预览、从某节点继续与 Mermaid 文本。 */
class StoryGraphViewModel : BaseViewModel() {
    /**
     * Starts with an empty graph so collectors have a value before the first load finishes.
     */
    private val _graphData = MutableStateFlow(PlotGraphData())
    val graphData: StateFlow<PlotGraphData> = _graphData

    fun loadGraph(sessionId: String) = launchResult({ unified.plotGraph(sessionId) }) { _graphData.value = it }

    fun getMermaid(sessionId: String, onResult: (String) -> Unit) = launchResult({ unified.plotMermaid(sessionId) }, onResult)

    /** 从根到 [nodeId] 的消息；失败时给空列表并写入 error。 */
    internal fun getBranchPreview(sessionId: String, nodeId: String, onResult: (List<BranchPreviewMessage>) -> Unit) {
        viewModelScope.launch {
            // Loading carries no data and is ignored, so the callback is not called for it.
            when (val r = unified.plotPath(sessionId, nodeId)) {
                is Resource.Success -> onResult(r.data.map { BranchPreviewMessage(it.role ?: "assistant", it.sender, it.content.orEmpty()) })
                is Resource.Error -> { _error.value = r.message; onResult(emptyList()) }
                Resource.Loading -> Unit
            }
        }
    }

    /** 从 [nodeId] 继续（切换分支或回退）：会话的消息换成这条剧情路径，再重读剧情图。 */
    fun switchBranch(sessionId: String, nodeId: String, @StringRes doneText: Int) =
        launchResult({ unified.switchPlotBranch(sessionId, nodeId) }) {
            showToast(string(doneText))
            // Reloading after the switch makes graphData show the new branch.
            loadGraph(sessionId)
        }
}
