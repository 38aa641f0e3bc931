/*
 * Holds the token page's range choice and the stats, rankings and records fetched for it. Changing
 * the range or either custom end calls load, which sends three independent requests with the same
 * period, start and end. Each result is applied only if the query still matches, so a late reply
 * for an earlier range never overwrites newer data.
 */
package com.selvoria.app.ui.screens.tokens

import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.repository.tokenRankings
import com.selvoria.app.data.repository.tokenRecords
import com.selvoria.app.data.repository.tokenStats
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 令牌统计页：时间段（today / month / total / custom）内的合计、排行与用量记录。 */
class TokensViewModel : BaseViewModel() {
    /**
     * Starts on today; query() treats a null range as total.
     */
    private val _dateRange = MutableStateFlow<String?>("today")
    val dateRange: StateFlow<String?> = _dateRange

    /** 自定义范围的两端（yyyy-MM-dd）；null 表示未选，那一端不限。 */
    private val _startDate = MutableStateFlow<String?>(null)
    /**
     * Once set, the custom dates stay in place when the range changes and are still sent with
     * later queries.
     */
    val startDate: StateFlow<String?> = _startDate
    private val _endDate = MutableStateFlow<String?>(null)
    val endDate: StateFlow<String?> = _endDate

    private val _stats = MutableStateFlow(TokenStats())
    val stats: StateFlow<TokenStats> = _stats
    private val _rankings = MutableStateFlow(TokenRankings())
    val rankings: StateFlow<TokenRankings> = _rankings

    /** 新的在前。 */
    private val _records = MutableStateFlow<List<TokenRecordUi>>(emptyList())
    val records: StateFlow<List<TokenRecordUi>> = _records

    /**
     * Every range change reloads right away, even when the key is unchanged.
     */
    fun setDateRange(key: String) {
        _dateRange.value = key
        load()
    }

    /** 选了日期就切到自定义范围。 */
    fun setStartDate(date: String) {
        _startDate.value = date
        setDateRange("custom")
    }

    fun setEndDate(date: String) {
        _endDate.value = date
        setDateRange("custom")
    }

    fun load() {
        // The query is captured before the requests start; each callback compares it with the
        // current one by Triple equality.
        val query = query()
        val (period, start, end) = query
        // 时间段换了之后才到的旧回复丢弃。
        launchResult({ unified.tokenStats(period, start, end) }) { if (query() == query) _stats.value = it }
        launchResult({ unified.tokenRankings(period, start, end) }) { if (query() == query) _rankings.value = it }
        launchResult({ unified.tokenRecords(period, start, end) }) { list ->
            if (query() == query) _records.value = list.map(TokenRecordUi::of)
        }
    }

    /**
     * Start and end are included for every period, not only custom.
     */
    private fun query() = Triple(_dateRange.value ?: "total", _startDate.value, _endDate.value)
}
