package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.RandomCharacterIdea
import com.selvoria.app.ui.components.AchievementBadge
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.SectionHeader
import com.selvoria.app.ui.components.achievementTitle
import java.text.NumberFormat

/** 看板组件的 id 与默认顺序；顺序与隐藏的组件存在偏好设置里。 */
val DEFAULT_DASHBOARD_WIDGETS = listOf(
    "banner", "quick_actions", "overview", "character_discovery", "trend", "heatmap", "week_comparison",
    "token_ratio", "frequent_characters", "model_ranking", "session_ranking", "channels", "recent_sessions",
    "achievements", "webdav", "logs",
)

/** 组件的标题（自定义布局对话框里列出）。 */
fun dashboardWidgetTitle(id: String): Int = when (id) {
    "banner" -> R.string.stats_widget_banner
    "quick_actions" -> R.string.stats_quick_actions_title
    "overview" -> R.string.stats_overview_title
    "character_discovery" -> R.string.stats_character_discovery_title
    "trend" -> R.string.stats_trend_title
    "heatmap" -> R.string.stats_heatmap_title
    "week_comparison" -> R.string.stats_week_comparison_title
    "token_ratio" -> R.string.stats_token_ratio_title
    "frequent_characters" -> R.string.stats_frequent_characters_title
    "model_ranking" -> R.string.stats_model_ranking_title
    "session_ranking" -> R.string.stats_session_ranking_title
    "channels" -> R.string.stats_channels_title
    "recent_sessions" -> R.string.stats_recent_sessions_title
    "achievements" -> R.string.stats_achievements_title
    "webdav" -> R.string.stats_webdav_status_title
    else -> R.string.stats_local_log_preview_title
}

private fun Long.grouped(): String = NumberFormat.getIntegerInstance().format(this)

/** 会话页内层 pager 的看板页：按 [widgetOrder] 排列未隐藏的组件。 */
@Composable
fun SessionStatsDashboard(
    data: SessionStatsDashboardData?,
    isLoading: Boolean,
    widgetOrder: List<String>,
    hiddenWidgetIds: Set<String>,
    characterRankingMode: CharacterRankingMode,
    onCharacterRankingModeChange: (CharacterRankingMode) -> Unit,
    onShowLayout: () -> Unit,
    onOpenChat: (String) -> Unit,
    onQuickAction: (DashboardQuickAction) -> Unit,
    onTodayCharacter: (DashboardCharacterItem) -> Unit,
    randomIdeas: List<RandomCharacterIdea>,
    onGenerateRandomIdeas: () -> Unit,
    onGenerateRandomCharacter: (RandomCharacterIdea) -> Unit,
) {
    if (data == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (isLoading) CircularProgressIndicator() else Text(stringResource(R.string.stats_empty_data))
        }
        return
    }
    val visible = widgetOrder.filter { it !in hiddenWidgetIds }
    if (visible.isEmpty()) {
        EmptyState(title = stringResource(R.string.stats_all_widgets_hidden)) {
            OutlinedButton(onClick = onShowLayout) { Text(stringResource(R.string.stats_customize_layout)) }
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 110.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (isLoading) item(key = "loading") { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        items(visible, key = { it }) { id ->
            GlassCard(Modifier.fillMaxWidth()) {
                if (id != "banner") {
                    SectionHeader(stringResource(dashboardWidgetTitle(id)))
                    Spacer8()
                }
                when (id) {
                    "banner" -> Banner(data)
                    "quick_actions" -> QuickActions(onQuickAction)
                    "overview" -> MetricRow(
                        R.string.stats_total_sessions to data.totalSessions.toLong(),
                        R.string.stats_active_sessions to data.activeSessions.toLong(),
                        R.string.stats_total_messages to data.totalMessages,
                        R.string.stats_favorites to data.favoriteSessions.toLong(),
                    )
                    "character_discovery" -> CharacterDiscovery(
                        data, onTodayCharacter, randomIdeas, onGenerateRandomIdeas, onGenerateRandomCharacter,
                    )
                    "trend" -> Trend(data.activityDays.takeLast(14))
                    "heatmap" -> Heatmap(data.activityDays)
                    "week_comparison" -> {
                        Text(stringResource(R.string.stats_week_sessions), style = MaterialTheme.typography.labelMedium)
                        Text(data.weekSessions.toString(), style = MaterialTheme.typography.headlineSmall)
                        Text(
                            stringResource(R.string.stats_week_last_value, data.lastWeekSessions.toString()),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    "token_ratio" -> TokenRatio(data)
                    "frequent_characters" -> FrequentCharacters(data, characterRankingMode, onCharacterRankingModeChange)
                    "model_ranking" -> RankingList(data.modelRanking.map { it.first to it.second.grouped() })
                    "session_ranking" -> RankingList(data.sessionRanking.map { it.first to it.second.grouped() })
                    "channels" -> RankingList(data.channels.map { it.name to it.count.toString() })
                    "recent_sessions" -> if (data.recentSessions.isEmpty()) EmptyData() else data.recentSessions.forEach { s ->
                        Text(
                            s.displayName ?: s.characterName ?: s.id,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.fillMaxWidth().clickable { onOpenChat(s.id) }.padding(vertical = 6.dp),
                        )
                    }
                    "achievements" -> Achievements(data.achievements)
                    "webdav" -> Text(
                        stringResource(
                            when (data.webDavStatus) {
                                DashboardWebDavStatus.ACTIVE -> R.string.stats_webdav_active
                                DashboardWebDavStatus.CONFIGURED -> R.string.stats_webdav_configured
                                DashboardWebDavStatus.ERROR -> R.string.stats_webdav_error
                                DashboardWebDavStatus.LOCAL_MODE -> R.string.stats_webdav_local_mode
                                DashboardWebDavStatus.NOT_CONFIGURED, null -> R.string.stats_webdav_not_configured
                            },
                        ),
                    )
                    else -> Logs(data)
                }
            }
        }
    }
}

@Composable
private fun Spacer8() = Box(Modifier.height(8.dp))

@Composable
private fun EmptyData() = Text(
    stringResource(R.string.stats_empty_data),
    style = MaterialTheme.typography.bodySmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
)

@Composable
private fun MetricRow(vararg metrics: Pair<Int, Long>) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        metrics.forEach { (label, value) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(value.grouped(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(stringResource(label), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
private fun Banner(data: SessionStatsDashboardData) {
    Text(stringResource(R.string.stats_banner_eyebrow), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
    Text(stringResource(R.string.stats_banner_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    Spacer8()
    MetricRow(
        R.string.stats_banner_tokens to (data.tokenStats?.totalTokens ?: 0L),
        R.string.stats_banner_active_sessions to data.activeSessions.toLong(),
    )
    Text(stringResource(R.string.stats_banner_streak, data.streakDays), style = MaterialTheme.typography.bodySmall)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickActions(onQuickAction: (DashboardQuickAction) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            DashboardQuickAction.NEW_SESSION to R.string.stats_quick_action_new_session,
            DashboardQuickAction.AI_CONFIG to R.string.stats_quick_action_ai_config,
            DashboardQuickAction.WORLD_BOOKS to R.string.stats_quick_action_world_books,
            DashboardQuickAction.SETTINGS to R.string.stats_quick_action_settings,
        ).forEach { (action, label) ->
            AssistChip(onClick = { onQuickAction(action) }, label = { Text(stringResource(label)) })
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CharacterDiscovery(
    data: SessionStatsDashboardData,
    onTodayCharacter: (DashboardCharacterItem) -> Unit,
    randomIdeas: List<RandomCharacterIdea>,
    onGenerateRandomIdeas: () -> Unit,
    onGenerateRandomCharacter: (RandomCharacterIdea) -> Unit,
) {
    Text(stringResource(R.string.stats_character_discovery_today), style = MaterialTheme.typography.labelMedium)
    val today = data.todayCharacter
    if (today == null) EmptyData() else TextButton(onClick = { onTodayCharacter(today) }) { Text(today.name) }
    Spacer8()
    Text(stringResource(R.string.stats_character_discovery_random), style = MaterialTheme.typography.labelMedium)
    OutlinedButton(onClick = onGenerateRandomIdeas) { Text(stringResource(R.string.stats_random_generate_ideas)) }
    if (randomIdeas.isNotEmpty()) {
        Text(stringResource(R.string.stats_random_character_seeds), style = MaterialTheme.typography.labelSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            randomIdeas.forEach { idea ->
                AssistChip(onClick = { onGenerateRandomCharacter(idea) }, label = { Text(idea.description, maxLines = 2) })
            }
        }
    }
}

/** 最近 14 天的活动柱状图。 */
@Composable
private fun Trend(days: List<DashboardActivityDay>) {
    val max = days.maxOfOrNull { it.activity }?.coerceAtLeast(1L) ?: 1L
    Row(Modifier.fillMaxWidth().height(64.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Bottom) {
        days.forEach { d ->
            Box(
                Modifier.weight(1f).height((4 + 60 * d.activity / max).toInt().dp)
                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)),
            )
        }
    }
}

/** 12 周 × 7 天的热力图：每列一周，颜色越深当天越活跃。 */
@Composable
private fun Heatmap(days: List<DashboardActivityDay>) {
    Text(stringResource(R.string.stats_last_twelve_weeks), style = MaterialTheme.typography.labelSmall)
    val max = days.maxOfOrNull { it.activity }?.coerceAtLeast(1L) ?: 1L
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        days.chunked(7).forEach { week ->
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                week.forEach { d ->
                    val alpha = if (d.activity == 0L) 0.08f else 0.3f + 0.7f * d.activity / max
                    Box(Modifier.fillMaxWidth().height(10.dp).background(MaterialTheme.colorScheme.primary.copy(alpha = alpha), RoundedCornerShape(2.dp)))
                }
            }
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(stringResource(R.string.stats_less), style = MaterialTheme.typography.labelSmall)
        Text(stringResource(R.string.stats_more), style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun TokenRatio(data: SessionStatsDashboardData) {
    val s = data.tokenStats
    if (s == null || s.totalTokens == 0L) return EmptyData()
    LinearProgressIndicator(progress = { s.inputTokens.toFloat() / s.totalTokens }, modifier = Modifier.fillMaxWidth())
    Spacer8()
    MetricRow(
        R.string.stats_token_ratio_input to s.inputTokens,
        R.string.stats_token_ratio_output to s.outputTokens,
        R.string.stats_token_ratio_total to s.totalTokens,
    )
}

@Composable
private fun RankingList(rows: List<Pair<String, String>>) {
    if (rows.isEmpty()) return EmptyData()
    rows.take(5).forEach { (name, value) ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Text(name, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(value, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun FrequentCharacters(
    data: SessionStatsDashboardData,
    mode: CharacterRankingMode,
    onModeChange: (CharacterRankingMode) -> Unit,
) {
    // 标签页的位置即 CharacterRankingMode 的序号。
    val selected = remember(mode) { mutableIntStateOf(mode.ordinal) }
    LaunchedEffect(selected.intValue) {
        if (selected.intValue != mode.ordinal) onModeChange(CharacterRankingMode.entries[selected.intValue])
    }
    val tabs = listOf(stringResource(R.string.stats_sort_by_sessions), stringResource(R.string.stats_sort_by_tokens))
    TabRow(selectedTabIndex = selected.intValue, indicator = { DashboardTabIndicator(selected)(it) }) {
        DashboardCharacterTabs(tabs, selected)()
    }
    val ranked = data.characters
        .sortedByDescending { if (mode == CharacterRankingMode.SESSIONS) it.sessionCount.toLong() else it.chatTokens }
        .filter { it.sessionCount > 0 }
        .take(5)
    if (ranked.isEmpty()) return EmptyData()
    ranked.forEachIndexed { i, c ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            FrequentCharacterRank(i)()
            Text(c.name, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                if (mode == CharacterRankingMode.SESSIONS) stringResource(R.string.stats_character_sessions_label, c.sessionCount)
                else stringResource(R.string.stats_character_tokens_label, c.chatTokens.grouped()),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** 最近达成的在前，其后是进度最高的未达成成就；列出前四个。 */
@Composable
private fun Achievements(achievements: List<DashboardAchievement>) {
    if (achievements.isEmpty()) return EmptyData()
    val (unlocked, pending) = achievements.partition { it.isUnlocked }
    val shown = (unlocked.sortedWith(AchievementUnlockTimeComparator()) + pending.sortedWith(AchievementProgressComparator())).take(4)
    shown.forEach { a ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            AchievementBadge(achievementId = a.id, unlocked = a.isUnlocked, modifier = Modifier.size(40.dp))
            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                Text(achievementTitle(a.id), style = MaterialTheme.typography.bodyMedium)
                LinearProgressIndicator(progress = { a.progress }, modifier = Modifier.fillMaxWidth())
            }
            Text(
                stringResource(R.string.stats_achievement_progress, minOf(a.current, a.target).grouped(), a.target.grouped()),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

@Composable
private fun Logs(data: SessionStatsDashboardData) {
    if (data.logReadError.isNotBlank()) {
        Text(data.logReadError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
    if (data.logEntries.isEmpty()) return EmptyData()
    data.logEntries.forEach { e ->
        Text(
            "${e.time}  ${e.level}/${e.tag}  ${e.message}",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
