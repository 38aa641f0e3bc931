/*
 * Shows one session's state history: a session picker in the top bar title, a line chart of six
 * metrics, the change from the first to the latest snapshot, and every snapshot with the newest
 * first. METRICS ties each metric to its label, color and getter, so the chart, legend, delta card
 * and snapshot rows all list the metrics in the same order. The screen only reads the view model's
 * flows, except for refresh, retry and dismissing the error.
 */
package com.selvoria.app.ui.screens.statehistory

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.StateSnapshot
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.GlassDropdownMenu
import com.selvoria.app.ui.components.SectionHeader

/** 曲线与对比用的各项数值（0–100）与其颜色。 */
private val METRICS: List<Triple<Int, Color, (StateSnapshot) -> Int>> = listOf(
    Triple(R.string.state_history_metric_affection, Color(0xFFE57373), StateSnapshot::affection),
    Triple(R.string.state_history_metric_trust, Color(0xFF64B5F6), StateSnapshot::trust),
    Triple(R.string.state_history_metric_familiarity, Color(0xFF81C784), StateSnapshot::familiarity),
    Triple(R.string.state_history_metric_dependency, Color(0xFFBA68C8), StateSnapshot::dependency),
    Triple(R.string.state_history_metric_security, Color(0xFFFFB74D), StateSnapshot::security),
    Triple(R.string.state_history_metric_energy, Color(0xFF4DB6AC), StateSnapshot::energy),
)

/** 状态历史页：顶栏标题里选会话，下面是数值曲线、首末对比与每条快照。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StateHistoryScreen(onBack: () -> Unit) {
    val vm: StateHistoryViewModel = viewModel()
    // Passed as a State object rather than a value, because SessionDropdownItems receives it.
    val sessions = vm.sessions.collectAsState()
    val selected by vm.selectedSession.collectAsState()
    val snapshots by vm.snapshots.collectAsState()
    val error by vm.error.collectAsState()
    // Clicking the title opens the menu and dismissing closes it; the flag is also handed to
    // SessionDropdownItems.
    val dropdownExpanded = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(R.string.state_history_title), style = MaterialTheme.typography.titleMedium)
                        Box {
                            Column(modifier = Modifier.clickable { dropdownExpanded.value = true }) {
                                // Uses the "name" property the view model added. When it is absent
                                // or JSON null, the unnamed-session text is shown.
                                SessionNameTitle(selected?.get("name")?.takeIf { !it.isJsonNull }?.asString ?: stringResource(R.string.state_history_unnamed_session))
                            }
                            GlassDropdownMenu(dropdownExpanded.value, { dropdownExpanded.value = false }) {
                                SessionDropdownItems(sessions, selected, vm, dropdownExpanded)
                            }
                        }
                    }
                },
                navigationIcon = { StateHistoryBackButtonContent(onBack) },
                actions = { StateHistoryRefreshButton(vm) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Retry clears the error before reloading, so a new failure shows a fresh banner.
            error?.let { item { ErrorBanner(it, onDismiss = vm::clearError, onRetry = { vm.clearError(); vm.refresh() }) } }
            // Also covers the case of no selected session, because the view model then empties the
            // snapshots.
            if (snapshots.isEmpty()) {
                item { EmptyState(stringResource(R.string.state_history_empty_title), stringResource(R.string.state_history_empty_hint)) }
            } else {
                item { TrendCard(snapshots) }
                // The snapshots are in time order, so first is the oldest and last the newest.
                // With a single snapshot every delta is +0.
                item { DeltaCard(snapshots.first(), snapshots.last()) }
                item { SectionHeader(stringResource(R.string.state_history_dialogue_title), subtitle = stringResource(R.string.state_history_record_count, snapshots.size)) }
                // Reversed so the newest comes first. Using id as the key requires snapshot ids to
                // be unique within the list.
                items(snapshots.asReversed(), key = { it.id }) { SnapshotCard(it) }
            }
        }
    }
}

/** 各项数值随快照变化的折线，纵轴 0–100。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TrendCard(snapshots: List<StateSnapshot>) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        SectionHeader(stringResource(R.string.state_history_trend_title), subtitle = stringResource(R.string.state_history_trend_subtitle))
        val grid = MaterialTheme.colorScheme.outlineVariant
        Canvas(modifier = Modifier.fillMaxWidth().height(140.dp).padding(vertical = 8.dp)) {
            // Grid lines at the top, middle and bottom mark 100, 50 and 0.
            listOf(0f, 0.5f, 1f).forEach { drawLine(grid, Offset(0f, size.height * it), Offset(size.width, size.height * it)) }
            // Spreads n points across the full width. For example, 5 snapshots over 400 px gives a
            // step of 100 px. With one snapshot the step is 0 and only a dot at x = 0 is drawn.
            val stepX = if (snapshots.size > 1) size.width / (snapshots.size - 1) else 0f
            for ((_, color, value) in METRICS) {
                val path = Path()
                snapshots.forEachIndexed { i, s ->
                    val p = Offset(i * stepX, size.height * (1f - value(s).coerceIn(0, 100) / 100f))
                    // The first point starts the path and the rest connect to it.
                    if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
                    drawCircle(color, 3.dp.toPx(), p)
                }
                // Each metric is stroked after all its points are added, so metrics later in
                // METRICS are drawn over earlier ones.
                drawPath(path, color, style = Stroke(2.dp.toPx()))
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The legend uses the same colors and order as the lines.
            for ((label, color, _) in METRICS) Text("● " + stringResource(label), color = color, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** 第一条与最新一条快照的差值。 */
@Composable
private fun DeltaCard(first: StateSnapshot, last: StateSnapshot) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        SectionHeader(stringResource(R.string.state_history_delta_title), subtitle = stringResource(R.string.state_history_delta_subtitle))
        for ((label, color, value) in METRICS) {
            // Raw values are used here, not clamped as in the chart.
            val a = value(first)
            val b = value(last)
            // %+d always shows a sign. For example, 40 → 55 prints +15, 60 → 50 prints -10, and no
            // change prints +0.
            Text("${stringResource(label)}  $a → $b（${"%+d".format(b - a)}）", color = color, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * One snapshot: when it was taken and what triggered it, the mood, every metric value, and the two
 * messages around it when present.
 */
@Composable
private fun SnapshotCard(s: StateSnapshot) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        // Keeps the first 19 characters of the timestamp and turns the T separator into a space,
        // which drops any fraction or zone suffix of an ISO-style value. Blank parts are filtered
        // out so no stray " · " is left.
        Text(
            listOf(s.timestamp.take(19).replace('T', ' '), s.triggerType).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(stringResource(R.string.state_history_mood, s.mood), style = MaterialTheme.typography.titleSmall)
        Text(
            METRICS.map { (label, _, value) -> "${stringResource(label)} ${value(s)}" }.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
        // Each message is optional and cut to two lines with an ellipsis.
        s.userMessage?.let { Text("${stringResource(R.string.story_role_me)}：$it", style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis) }
        s.assistantMessage?.let { Text("${stringResource(R.string.story_role_ai)}：$it", style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis) }
    }
}
