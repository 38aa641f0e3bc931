/*
 * Turns message timestamps into clock times, day keys and day-separator labels for the message
 * list, and picks the starting expanded state of a progress card. Every time conversion uses the
 * device's default zone, so a message's day and clock time follow the phone's current zone
 * setting.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// 消息列表的时间显示与进度卡片的展开状态。

/** 消息的时刻 "HH:mm"；时间戳为 0（未知）时为 null。 */
fun compactTime(timestamp: Long): String? =
    if (timestamp <= 0) null else DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()))

/** 消息所在的日期（本地时区），用来在换日处插日期条；时间戳未知时为 null。 */
fun dayKey(timestamp: Long): LocalDate? =
    if (timestamp <= 0) null else Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDate()

/** 日期条的文字：今天、昨天、今年的“M月d日”、往年的“yyyy年M月d日”。 */
fun dayLabel(day: LocalDate): String {
    // today is read on every call, so a date from last December viewed in January fails the
    // same-year test and gets the year-month-day form.
    val today = LocalDate.now()
    return when {
        day == today -> ServiceContainer.getString(R.string.chat_today)
        day == today.minusDays(1) -> ServiceContainer.getString(R.string.chat_yesterday)
        day.year == today.year -> ServiceContainer.appContext.getString(R.string.chat_month_day, day.monthValue, day.dayOfMonth)
        else -> ServiceContainer.appContext.getString(R.string.chat_year_month_day, day.year, day.monthValue, day.dayOfMonth)
    }
}

/** 进度卡片是否展开：用户点过的按用户的，否则 Agent 卡片展开、其余收起。 */
fun resolveProgressCardExpanded(cardId: String, isAgent: Boolean, overrides: SnapshotStateMap<String, Boolean>): Boolean =
    overrides[cardId] ?: isAgent
