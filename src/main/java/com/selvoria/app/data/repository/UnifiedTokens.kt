/*
 * Token-usage queries that pass the period and the optional start and end dates unchanged to the
 * data.local function or the API method of the same name. Null dates are forwarded as null rather
 * than filled in here, so the range rules live in those implementations.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonObject
import com.selvoria.app.data.local.tokenRankings
import com.selvoria.app.data.local.tokenRecords
import com.selvoria.app.data.local.tokenStats
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats

// 令牌统计：本地模式读用量记录文件，服务器模式走 api/tokens/*。时间段见 LocalRepositoryTokenStats.kt。

suspend fun UnifiedRepository.tokenStats(period: String, startDate: String? = null, endDate: String? = null): Resource<TokenStats> =
    either(onLocal = { tokenStats(period, startDate, endDate) }, onRemote = { call { tokenStats(period, startDate, endDate) } })

/**
 * Unlike tokenStats and tokenRecords, period defaults to total here, so tokenRankings() with no
 * arguments asks for the total period.
 */
suspend fun UnifiedRepository.tokenRankings(period: String = "total", startDate: String? = null, endDate: String? = null): Resource<TokenRankings> =
    either(onLocal = { tokenRankings(period, startDate, endDate) }, onRemote = { call { tokenRankings(period, startDate, endDate) } })

/** 用量记录，新的在前。 */
suspend fun UnifiedRepository.tokenRecords(period: String, startDate: String? = null, endDate: String? = null): Resource<List<JsonObject>> =
    either(onLocal = { tokenRecords(period, startDate, endDate) }, onRemote = { call { tokenRecords(period, startDate, endDate) } })
