package com.selvoria.app.ui.screens.extensions

import androidx.lifecycle.viewModelScope
import com.selvoria.app.data.local.AchievementManager
import com.selvoria.app.data.local.AchievementManager.Target.Metric
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.countHighAffectionCharacters
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.data.repository.listWorldBooks
import com.selvoria.app.data.repository.tokenStats
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 成就页：从会话、Token 统计、角色状态、角色与世界书算出各项统计，交给 [AchievementManager] 评出各档进度。 */
class AchievementsViewModel : BaseViewModel() {
    private val _snapshots = MutableStateFlow<List<AchievementManager.Snapshot>>(emptyList())
    val snapshots: StateFlow<List<AchievementManager.Snapshot>> = _snapshots

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            val r = AchievementLoadResults(
                unified.listSessions(), unified.tokenStats("total"), unified.countHighAffectionCharacters(90),
                unified.listCharacters(), unified.listWorldBooks(),
            )
            // 某项读取失败时这项记 0，错误照样显示；其余各项的成就照常评出。
            listOf(r.sessions, r.tokenStats, r.highAffectionCount, r.characters, r.worldBooks)
                .filterIsInstance<Resource.Error>().firstOrNull()?.let { _error.value = it.message }
            val sessions = (r.sessions as? Resource.Success)?.data.orEmpty()
            val metrics = mapOf(
                Metric.TOKENS to ((r.tokenStats as? Resource.Success)?.data?.totalTokens ?: 0L),
                Metric.MESSAGES to sessions.sumOf { (it.messageCount ?: 0).toLong() },
                Metric.SESSIONS to sessions.size.toLong(),
                Metric.HIGH_AFFECTION_CHARACTERS to ((r.highAffectionCount as? Resource.Success)?.data ?: 0).toLong(),
                Metric.CHARACTERS to ((r.characters as? Resource.Success)?.data?.size ?: 0).toLong(),
                Metric.WORLD_BOOKS to ((r.worldBooks as? Resource.Success)?.data?.size ?: 0).toLong(),
                Metric.FAVORITE_SESSIONS to sessions.count { it.favorite == true }.toLong(),
            )
            _snapshots.value = AchievementManager.evaluate(metrics)
            _loading.value = false
        }
    }
}
