/*
 * Shows token usage for a chosen time range. TokensScreen collects the TokensViewModel flows and
 * lays out title, error, range chips, optional custom-date chips, totals, a ranking and the
 * records in one LazyColumn. Records are paged on the client, 20 per page, and each page is
 * grouped by local date under a header. Date pickers return yyyy-MM-dd strings to the view model,
 * which switches to the custom range and reloads.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.SectionHeader
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Number of records shown per page in the client-side paging.
 */
private const val PAGE_SIZE = 20

/**
 * Maps scene keys to label resources; purposeLabel sends unknown or null scenes to the
 * uncategorized label.
 */
private val PURPOSES = mapOf(
    "chat" to R.string.tokens_purpose_chat, "decision" to R.string.tokens_purpose_decision,
    "embedding" to R.string.tokens_purpose_embedding, "heartbeat" to R.string.tokens_purpose_heartbeat,
    "image_gen" to R.string.tokens_purpose_image_gen, "memory" to R.string.tokens_purpose_memory,
    "plot" to R.string.tokens_purpose_plot, "stt" to R.string.tokens_purpose_stt, "tts" to R.string.tokens_purpose_tts,
    "utility" to R.string.tokens_purpose_utility, "video" to R.string.tokens_purpose_video, "vision" to R.string.tokens_purpose_vision,
)

@StringRes
private fun purposeLabel(scene: String?): Int = PURPOSES[scene] ?: R.string.tokens_purpose_uncategorized

/**
 * Null, JSON null and blank strings all count as absent, so callers can chain ?: fallbacks.
 */
private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
/**
 * A missing or null total counts as 0.
 */
private fun JsonObject.total(): Long = get("total_tokens")?.takeIf { !it.isJsonNull }?.asLong ?: 0L

/** 令牌统计页（主页的一个 Tab）：时间段、合计、排行与分页的用量记录。 */
@Composable
fun TokensScreen() {
    val vm: TokensViewModel = viewModel()
    // Kept as State objects rather than delegated values because several are passed whole to child
    // composables.
    val dateRange = vm.dateRange.collectAsState()
    val startDate = vm.startDate.collectAsState()
    val endDate = vm.endDate.collectAsState()
    val records = vm.records.collectAsState()
    val stats by vm.stats.collectAsState()
    val rankings by vm.rankings.collectAsState()
    val error by vm.error.collectAsState()
    val showStartPicker = remember { mutableStateOf(false) }
    val showEndPicker = remember { mutableStateOf(false) }
    // Index 0 shows sessions, 1 shows models, and any other value shows purposes, matching the
    // when below.
    val rankingTab = remember { mutableStateOf(0) }
    // 每次进入（首次，及聊天后翻回本页）都重读：用量随聊天增长。
    LaunchedEffect(Unit) { vm.load() }
    // 记录换了（换时间段或刷新）就回到第一页。
    val recordPage = remember(records.value) { mutableStateOf(0) }
    // Ceiling division with at least one page: 0 records give 1 page, 20 give 1, 21 give 2.
    val totalPages = maxOf(1, (records.value.size + PAGE_SIZE - 1) / PAGE_SIZE)
    val unknownModel = stringResource(R.string.tokens_unknown_model)
    // The selected tab decides which ranking list becomes name-to-total pairs.
    val parsedRanking = when (rankingTab.value) {
        // A session's label is its name, else the first 8 characters of its id, else the
        // unknown-model text.
        0 -> rankings.sessions.map { (it.str("name") ?: it.str("session_id")?.take(8) ?: unknownModel) to it.total() }
        1 -> rankings.models.map { (it.str("model_name") ?: unknownModel) to it.total() }
        else -> rankings.purposes.map { stringResource(purposeLabel(it.str("scene"))) to it.total() }
    }
    // Slice for the current page: with 45 records, page index 1 yields items 20 to 39 and index 2
    // yields 40 to 44.
    val pageRecords = records.value.drop(recordPage.value * PAGE_SIZE).take(PAGE_SIZE)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        // 底部留出底栏的高度。
        contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Text(stringResource(R.string.tokens_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) }
        // The error row is added only while an error message exists.
        error?.let { item { TokensErrorItem(it, vm) } }
        item { TokensDateChips(vm, startDate, dateRange, showStartPicker) }
        // The second chip row, which takes both picker flags and both dates, appears only for the
        // custom range.
        if (dateRange.value == "custom") item { TokensDateChips(showStartPicker, startDate, showEndPicker, endDate) }
        item { TotalsCard(stats, dateRange.value) }
        // These content objects are built per item and invoked with the item's LazyItemScope.
        item { RankingItemContent(parsedRanking, rankingTab)(this) }
        item { RecordsItemContent(totalPages, PAGE_SIZE, records, recordPage)(this) }
        // Only the current page is grouped, so a date that spans a page boundary gets a header on
        // both pages. groupBy keeps first-seen order, so the newest-first order of records is
        // preserved.
        for ((date, list) in pageRecords.groupBy { it.date }) {
            // The date: prefix keeps header keys apart from record ids. Record ids must be unique
            // within a page because LazyColumn rejects duplicate keys.
            item(key = "date:$date") { RecordDateHeaderItem(date)(this) }
            items(list, key = { it.id }) { RecordItemContent(it)(this) }
        }
        // Page controls appear only when there is more than one page.
        if (totalPages > 1) item { PageControls(recordPage, totalPages) }
    }
    // The pickers are drawn outside the list as dialogs; a pick goes to the view model, which
    // switches to custom and reloads.
    if (showStartPicker.value) TokenDatePicker(startDate.value, { showStartPicker.value = false }, vm::setStartDate)
    if (showEndPicker.value) TokenDatePicker(endDate.value, { showEndPicker.value = false }, vm::setEndDate)
}

@Composable
private fun TotalsCard(stats: TokenStats, range: String?) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        // The header follows the range key; null, total or any other key falls to the overall
        // label.
        SectionHeader(stringResource(when (range) {
            "today" -> R.string.tokens_breakdown_today
            "month" -> R.string.tokens_breakdown_month
            "custom" -> R.string.tokens_breakdown_custom
            else -> R.string.tokens_breakdown_total
        }))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            for ((label, value) in listOf(R.string.tokens_input to stats.inputTokens, R.string.tokens_output to stats.outputTokens,
                R.string.tokens_stat_total to stats.totalTokens)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // %,d groups digits with the default locale's separator, e.g. 1234567 becomes
                    // 1,234,567.
                    Text("%,d".format(value), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(stringResource(label), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // Cost is shown with four decimals only when it is positive, so a zero cost hides the
        // line.
        if (stats.cost > 0) Text(stringResource(R.string.tokens_cost, "%.4f".format(stats.cost)), style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun RankingSegmentedBar(options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEachIndexed { i, label -> FilterChip(selected = i == selectedIndex, onClick = { onSelect(i) }, label = { Text(label) }) }
    }
}

/** 排行的一行：名次、名字、用量，条长按最大值缩放。 */
@Composable
internal fun RankingBarRow(index: Int, name: String, value: Long, maxVal: Long) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("$index. $name", modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            Text("%,d".format(value), style = MaterialTheme.typography.labelMedium)
        }
        // Bar length is value divided by maxVal, e.g. 250 of 1000 fills a quarter; maxVal needs to
        // be positive for a valid fraction.
        LinearProgressIndicator(progress = { value.toFloat() / maxVal }, modifier = Modifier.fillMaxWidth())
    }
}

@Composable
internal fun TokenRecordDateHeader(date: String) {
    // An empty date, which the record conversion gives when the date cannot be worked out, shows
    // the unknown-date label.
    Text(date.ifEmpty { stringResource(R.string.tokens_date_unknown) }, style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary)
}

/** 一条用量记录：模型、用途、时间、会话（显示名，取不到时是 id 前 8 位）、令牌数与费用。 */
@Composable
internal fun TokenRecordCard(record: TokenRecordUi) {
    val prefix = stringResource(R.string.tokens_session_prefix)
    // The session text is fetched asynchronously through sessionDisplayText and refetched when
    // sessionId changes. Nothing shows until it arrives, or when there is no session.
    val session by produceState<String?>(null, record.sessionId) { value = record.sessionId?.let { sessionDisplayText(it, prefix) } }
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(record.model ?: stringResource(R.string.tokens_unknown_model), modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${stringResource(purposeLabel(record.scene))} · ${record.time}", style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        session?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Counts are drawn in the error color for records marked unsuccessful.
        Text(
            "${stringResource(R.string.tokens_input)} %,d · ${stringResource(R.string.tokens_output)} %,d · ${stringResource(R.string.tokens_stat_total)} %,d"
                .format(record.inputTokens, record.outputTokens, record.totalTokens),
            style = MaterialTheme.typography.bodySmall,
            color = if (record.success) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error,
        )
        // Shown whenever either cost field was present, so a cost of 0.0 still appears here,
        // unlike in the totals card.
        record.cost?.let { Text(stringResource(R.string.tokens_cost, "%.4f".format(it)), style = MaterialTheme.typography.labelSmall) }
    }
}

/** 日期选择；DatePicker 的毫秒是 UTC 零点。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TokenDatePicker(initial: String?, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    // DatePicker works in UTC-midnight milliseconds, so the date string is turned into millis at
    // UTC; converting with the device zone could shift it by a day. A null initial value opens on
    // today.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = (initial?.let(LocalDate::parse) ?: LocalDate.now()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
    )
    // Confirm converts the millis back at UTC into the same yyyy-MM-dd form, then closes; with
    // nothing selected it only closes.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { onPick(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()) }
                onDismiss()
            }) { Text(stringResource(R.string.tokens_select_date)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    ) { DatePicker(state) }
}
