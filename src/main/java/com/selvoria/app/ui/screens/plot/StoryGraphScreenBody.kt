/*
 * Draws the story graph screen's content from state holders shared with the caller, reading and
 * writing them directly. While a load runs with no nodes yet, it shows a centered spinner.
 * Otherwise it shows either a node canvas or a timeline, chosen by `graphView`, with overlays
 * stacked over it: a node summary, a legend and an optional error banner. Tapping a node selects
 * it, resets the branch preview and asks the view model for a new one. Timeline rollback only
 * records a pending action, and dismissing an error clears it and reloads the graph.
 */
package com.selvoria.app.ui.screens.plot

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.PlotNodeData
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard

// Scaffold content of the story graph screen: graph or timeline view, overlays and error banner.
internal class StoryGraphScreenBody(
    private val topology: GraphTopology,
    private val activePathIds: Set<String>,
    private val vm: StoryGraphViewModel,
    private val sessionId: String,
    private val loading: State<Boolean>,
    private val graphData: State<PlotGraphData>,
    private val graphView: MutableState<StoryGraphView>,
    private val selectedNode: MutableState<PlotNodeData?>,
    private val previewLoading: MutableState<Boolean>,
    private val branchPreview: MutableState<List<BranchPreviewMessage>>,
    private val pendingAction: MutableState<Pair<String, PlotNodeData>?>,
    private val error: State<String?>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues): Unit {
      Box(modifier =
          Modifier.fillMaxSize().padding(padding).background(MaterialTheme.colorScheme.background)
      ) {
        // Both conditions must hold, so a reload while nodes are already present keeps the old
        // graph on screen. For example, loading with 5 nodes shows the graph, not the spinner.
        if (loading.value && graphData.value.nodes.isEmpty()) {
          Column(
              modifier = Modifier.fillMaxSize(),
              horizontalAlignment = Alignment.CenterHorizontally,
              verticalArrangement = Arrangement.Center,
          ) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
          }
        } else {
          // Any view value other than `Graph` falls through to the timeline.
          if (graphView.value == StoryGraphView.Graph) {
            // The tap handler sets loading and empties the preview before the request, so the
            // previous node's messages never show under the new selection.
            StoryGraphCanvas(
                graph = graphData.value,
                topology = topology,
                activePathIds = activePathIds,
                onNodeTap =
                    { node ->
                      selectedNode.value = node
                      previewLoading.value = true
                      branchPreview.value = emptyList()
                      vm.getBranchPreview(sessionId, node.id ?: "") { messages ->
                        // Drop previews that arrive after the selection changed
                        if (selectedNode.value?.id == node.id) {
                          // When the ids differ, the loading flag is left alone, because the newer
                          // tap already set it and that request's callback clears it.
                          branchPreview.value = messages
                          previewLoading.value = false
                        }
                      }
                    },
                modifier = Modifier.fillMaxSize(),
            )
          } else {
            // The timeline marks the selected node as current and adds a rollback callback. That
            // callback only stores the action name and node in `pendingAction`.
            StoryTimeline(
                graph = graphData.value,
                currentPath = topology.currentPath,
                currentNodeId = selectedNode.value?.id,
                onNodeTap =
                    { node ->
                      selectedNode.value = node
                      previewLoading.value = true
                      branchPreview.value = emptyList()
                      vm.getBranchPreview(sessionId, node.id ?: "") { messages ->
                        if (selectedNode.value?.id == node.id) {
                          branchPreview.value = messages
                          previewLoading.value = false
                        }
                      }
                    },
                onRollback =
                    { node ->
                      pendingAction.value = "rollback" to node
                    },
                modifier = Modifier.fillMaxSize(),
            )
          }

          // The summary is given the `State` itself rather than its value.
          if (graphData.value.nodes.isNotEmpty()) {
            GlassCard(
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                12,
            ) {
              StoryGraphNodeSummary(graph = graphData)
            }
          }

          // The legend is shown whenever the spinner is not.
          GlassCard(
              modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
              12,
          ) {
            StoryGraphLegend()
          }

          // The banner is declared last so it is drawn above the other overlays in the `Box`.
          error.value?.let { errMsg ->
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)) {
              // A reload after dismissal keeps any existing nodes visible, because the spinner
              // needs an empty graph.
              ErrorBanner(
                  message = errMsg,
                  onDismiss = { vm.clearError(); vm.loadGraph(sessionId) },
              )
            }
          }
        }
      }
    }
}
