/*
 * Holds the failover queue screen's state: the selected purpose, the queue items paired with their
 * health, and an optional detail for one model. Every change runs as a launchResult over a
 * localResult block, and on success most paths call load again so queue shows what the repository
 * now stores. Reordering sends the purpose and the full reordered id list to ReorderFailover.
 * Opening a detail reads usage records and sums their tokens for today and for the last seven
 * calendar days.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ReorderFailover
import com.selvoria.app.data.local.queueFor
import com.selvoria.app.data.local.readFailoverUsageRecords
import com.selvoria.app.data.local.resetFailover
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Collections

/**
 * 某用途的故障转移队列（启用的模型，priority 升序）：上移/下移经 [ReorderFailover] 改写顺序（排第一的成为当前模型），
 * 移出队列即停用；健康状态可逐个或全部重置；详情里看用量、改每日/每周令牌上限与超时。
 */
class FailoverQueueViewModel : BaseViewModel() {
    private val repo get() = ServiceContainer.localRepository

    /**
     * load reads this at call time, so it must be set before load runs; the screen starts on
     * "chat".
     */
    val purpose = MutableStateFlow("chat")
    private val _queue = MutableStateFlow<List<FailoverQueueItem>>(emptyList())
    val queue: StateFlow<List<FailoverQueueItem>> = _queue
    val detail = MutableStateFlow<FailoverDetail?>(null)

    init {
        load()
    }

    fun selectPurpose(value: String) {
        purpose.value = value
        load()
    }

    fun load() {
        // Each queued entity is paired with the health entry stored under its id.
        launchResult({ localResult { repo.queueFor(purpose.value).map { FailoverQueueItem(it, repo.failoverHealthStore.get(it.id)) } } }) {
            _queue.value = it
        }
    }

    fun moveUp(index: Int) = move(index, index - 1)

    fun moveDown(index: Int) = move(index, index + 1)

    private fun move(from: Int, to: Int) {
        val ids = _queue.value.map { it.id }.toMutableList()
        // Moving the first item up or the last item down leaves an index out of range, so nothing
        // is sent; for example, with three items, moveDown(2) targets index 3 and returns here.
        if (from !in ids.indices || to !in ids.indices) return
        // The whole list is sent, not just the pair; for example, [a, b, c] with moveUp(1) becomes
        // [b, a, c].
        Collections.swap(ids, from, to)
        val body = JsonObject().apply {
            addProperty("purpose", purpose.value)
            add("model_ids", repo.gson.toJsonTree(ids))
        }
        launchResult({ localResult { ReorderFailover(body, repo)(viewModelScope) } }) { r ->
            if (r.get("success").asBoolean) showToast(string(R.string.failover_order_saved)) else _error.value = r.get("message").asString
            // The reload runs on both outcomes, so after a rejected reorder the list returns to
            // the stored order.
            load()
        }
    }

    /** 移出队列：停用该模型（队列只含启用的模型）。 */
    fun removeModel(item: FailoverQueueItem) {
        // The row is disabled, not deleted; because the queue holds only enabled models, it drops
        // out on the next load.
        launchResult({ localResult { repo.aiModelDao.upsert(item.entity.copy(enabled = false)) } }) { load() }
    }

    /** 重置全部模型的健康状态。 */
    fun reset() {
        // A null id resets the health of every model rather than one.
        launchResult({ localResult { repo.resetFailover(null) } }) {
            showToast(string(R.string.failover_reset_status))
            load()
        }
    }

    fun resetModel(id: String) {
        launchResult({ localResult { repo.resetFailover(id) } }) {
            showToast(string(R.string.failover_reset_status))
            load()
            // The detail is fetched again so an open detail shows the health just reset.
            openDetail(id)
        }
    }

    fun openDetail(id: String) {
        launchResult({
            localResult {
                // A missing row throws with the localized failure message instead of building a
                // detail.
                val entity = repo.aiModelDao.getById(id) ?: error(string(R.string.failover_load_detail_failed))
                val zone = ZoneId.systemDefault()
                val today = LocalDate.now(zone)
                // Records whose model_id is absent or JSON null never match.
                val records = repo.readFailoverUsageRecords().filter { it.get("model_id")?.takeUnless { v -> v.isJsonNull }?.asString == id }
                fun usageSince(day: LocalDate) = records.filter {
                    // A record counts when its created_at date in the system zone is on or after
                    // day. A missing or unparsable timestamp counts as excluded. With
                    // today.minusDays(6), a Wednesday reaches back to the previous Thursday, which
                    // is seven days including today.
                    runCatching { !Instant.parse(it.get("created_at").asString).atZone(zone).toLocalDate().isBefore(day) }.getOrDefault(false)
                }.sumOf { it.get("total_tokens")?.asLong ?: 0L }
                // The list keeps the last 20 records in read order, reversed so the last one read
                // comes first.
                FailoverDetail(
                    FailoverQueueItem(entity, repo.failoverHealthStore.get(id)),
                    usageSince(today), usageSince(today.minusDays(6)), records.takeLast(20).reversed(),
                )
            }
        }) { detail.value = it }
    }

    fun closeDetail() {
        detail.value = null
    }

    fun saveDetail(daily: Long, weekly: Long, timeout: Int) {
        // Nothing is saved when no detail is open.
        val item = detail.value?.item ?: return
        launchResult({
            localResult {
                // The row is read again so only the three policy columns change, and other columns
                // keep their stored values.
                val current = repo.aiModelDao.getById(item.id) ?: error(string(R.string.failover_save_policy_failed))
                repo.aiModelDao.upsert(current.copy(tokenLimitDaily = daily, tokenLimitWeekly = weekly, failoverTimeout = timeout))
            }
        }) {
            showToast(string(R.string.failover_policy_saved))
            detail.value = null
            load()
        }
    }
}
