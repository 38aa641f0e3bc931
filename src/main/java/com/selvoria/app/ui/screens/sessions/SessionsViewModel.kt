package com.selvoria.app.ui.screens.sessions

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.selvoria.app.PendingShare
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AchievementManager
import com.selvoria.app.data.local.AchievementManager.Target.Metric
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.RandomCharacterIdea
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.createSession
import com.selvoria.app.data.repository.deleteSession
import com.selvoria.app.data.repository.favoriteSession
import com.selvoria.app.data.repository.generateCharacter
import com.selvoria.app.data.repository.importSessions
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listSessions
import com.selvoria.app.data.repository.pinSession
import com.selvoria.app.data.repository.randomCharacterIdeas
import com.selvoria.app.data.repository.renameSession
import com.selvoria.app.data.repository.updateSession
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 会话页（列表与数据看板）的状态：会话与角色、筛选/搜索后的列表行、各筛选的计数、
 * 看板数据；行操作、新建、重命名、删除、导入会话与消费外部分享。
 */
class SessionsViewModel : BaseViewModel() {
    private val sessions = MutableStateFlow<List<Session>>(emptyList())
    private val presets = MutableStateFlow<List<CharacterPreset>>(emptyList())
    val characters: StateFlow<List<CharacterPreset>> = presets

    private val _filter = MutableStateFlow(SessionFilter.ALL)
    val filter: StateFlow<SessionFilter> = _filter
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    private val _channelFilter = MutableStateFlow<String?>(null)
    val channelFilter: StateFlow<String?> = _channelFilter

    val availableChannels: StateFlow<List<ChannelOption>> =
        ChannelOptionMapFlow(sessions).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val overview: StateFlow<SessionOverview?> =
        SessionOverviewFlow(sessions).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** 未归档在前，其中置顶在前，再按更新（或创建）时间由新到旧。 */
    private val order = UpdatedOrCreatedComparator(PinnedFirstComparator(NotArchivedFirstComparator()))

    val sessionRows: StateFlow<List<SessionListRow>> =
        combine(sessions, presets, _filter, _searchQuery, _channelFilter) { all, chars, f, q, channel ->
            val query = q.trim()
            val shown = all.filter { s ->
                f.matches(s) &&
                    (channel == null || s.type?.lowercase()?.trim() == channel) &&
                    (query.isEmpty() || listOfNotNull(s.displayName, s.characterName, s.lastMessage, s.senderName)
                        .any { it.contains(query, ignoreCase = true) })
            }.sortedWith(order)
            displayedSessionRows(shown, chars)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // 看板的各项输入，按 SessionStatsDashboardFlow 读取的顺序。
    private val stats = MutableStateFlow<TokenStats?>(null)
    private val rankings = MutableStateFlow<TokenRankings?>(null)
    private val webDavStatus = MutableStateFlow<DashboardWebDavStatus?>(null)
    private val logEntries = MutableStateFlow<List<DashboardLogEntry>>(emptyList())
    private val mcpCallCount = MutableStateFlow(0)
    private val logCount = MutableStateFlow(0)
    private val logReadError = MutableStateFlow("")
    private val achievements = MutableStateFlow<List<DashboardAchievement>>(emptyList())

    @Suppress("UNCHECKED_CAST")
    val dashboardData: StateFlow<SessionStatsDashboardData?> = combine(
        SessionStatsDashboardFlow(
            arrayOf(sessions, stats, rankings, presets, webDavStatus, logEntries, mcpCallCount, logCount, logReadError)
                as Array<Flow<Any?>>,
        ),
        achievements,
    ) { data, a -> data.copy(achievements = a) }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _dashboardLoading = MutableStateFlow(false)
    val dashboardLoading: StateFlow<Boolean> = _dashboardLoading

    /** 重新读取会话与角色；读角色失败不影响列表。 */
    fun load() {
        launchResult({ unified.listSessions() }) { sessions.value = it }
        viewModelScope.launch {
            (unified.listCharacters() as? Resource.Success)?.let { presets.value = it.data }
        }
    }

    fun setFilter(filter: SessionFilter) {
        _filter.value = filter
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setChannelFilter(channel: String?) {
        _channelFilter.value = channel
    }

    /** 执行一次会话操作：成功后提示 [toastRes]（若有）并重新读取列表，失败写入 error。 */
    private fun <T> mutate(toastRes: Int?, action: suspend () -> Resource<T>, then: (T) -> Unit = {}) {
        viewModelScope.launch {
            when (val r = action()) {
                is Resource.Success -> {
                    toastRes?.let { showToast(string(it)) }
                    then(r.data)
                    load()
                }
                is Resource.Error -> _error.value = r.message
                Resource.Loading -> Unit
            }
        }
    }

    fun togglePinned(id: String, current: Boolean?) {
        val pin = current != true
        mutate(if (pin) R.string.sessions_pinned_toast else R.string.sessions_unpinned_toast, { unified.pinSession(id, pin) })
    }

    fun toggleFavorite(id: String, current: Boolean?) =
        mutate(null, { unified.favoriteSession(id, current != true) })

    fun toggleArchived(id: String, current: Boolean?) {
        val archive = current != true
        mutate(
            if (archive) R.string.sessions_archived_toast else R.string.sessions_unarchived_toast,
            { toggleArchivedRequest(archive, id) },
        )
    }

    fun renameSession(id: String, name: String) =
        mutate(R.string.sessions_renamed_toast, { unified.renameSession(id, name.trim()) })

    fun deleteSession(id: String) = mutate(R.string.sessions_deleted_toast, { unified.deleteSession(id) })

    /**
     * 新建会话。[mode] 为 character/group/agent；群聊先以第一个角色建立，再写入全部角色。
     * 名字为空时用（第一个）角色名，没有角色时用默认名。
     */
    fun createSession(name: String, mode: String, characters: List<CharacterPreset>, onCreated: (String) -> Unit = {}) {
        val first = characters.firstOrNull()
        val sessionName = name.trim().ifEmpty { first?.name ?: string(R.string.sessions_new_default) }
        mutate(R.string.sessions_created_toast, {
            val r = unified.createSession(
                CreateSessionRequest(sessionName, mode, ServiceContainer.prefs.username.ifBlank { null }, first?.id),
            )
            if (r is Resource.Success && mode == "group") {
                unified.updateSession(r.data.id, mapOf("character_ids" to characters.mapNotNull { it.id }))
            } else r
        }, { onCreated(it.id) })
    }

    /** 为角色新建会话并交出会话 id（看板的「今日角色」）。 */
    fun createSessionForCharacter(characterId: String, characterName: String, onCreated: (String) -> Unit) =
        mutate(R.string.sessions_created_toast, { createSessionRequestForCharacter(characterName, characterId) }, { onCreated(it.id) })

    /** 读取并导入 [uri] 处的 JSON 文件，结果以提示显示。 */
    fun importSessions(context: Context, uri: Uri) {
        viewModelScope.launch {
            val bytes = withContext(Dispatchers.IO) { runCatching { readImportBytes(context, uri) }.getOrNull() }
            if (bytes == null || bytes.isEmpty()) return@launch showToast(string(R.string.sessions_import_empty))
            val payload = runCatching { parseImportPayload(bytes) }.getOrNull()
            if (payload == null || payload.isJsonNull || payload.isJsonPrimitive) {
                return@launch showToast(string(R.string.sessions_import_invalid_format))
            }
            val result = unified.importSessions(payload)
            showToast(
                when {
                    result.imported == 0 && result.failed == 0 -> string(R.string.sessions_import_empty)
                    result.failed == 0 -> string(R.string.sessions_import_success, result.imported)
                    result.isSuccess -> string(R.string.sessions_import_partial, result.imported, result.failed)
                    else -> string(R.string.sessions_import_failed, result.errors.first())
                },
            )
            load()
        }
    }

    /** 把外部分享的文字（或文件的文字内容）作为一条用户消息写入会话 [sessionId]，然后清掉这次分享。 */
    fun importShare(context: Context, share: PendingShare, sessionId: String) {
        viewModelScope.launch {
            val text = share.text ?: share.uri?.let { uri ->
                withContext(Dispatchers.IO) { runCatching { readImportBytes(context, uri) }.getOrNull() }
                    ?.toString(Charsets.UTF_8)
            }
            ServiceContainer.setPendingShare(null)
            if (text.isNullOrBlank()) return@launch showToast(string(R.string.sessions_import_empty))
            mutate(R.string.share_imported, { unified.appendMessage(sessionId, Message(role = "user", content = text)) })
        }
    }

    /** 重新读取看板的统计、日志与成就进度。 */
    fun refreshDashboard() {
        viewModelScope.launch {
            _dashboardLoading.value = true
            load()
            val m = loadDashboardMetricsResults()
            stats.value = (m.stats as? Resource.Success)?.data
            rankings.value = (m.rankings as? Resource.Success)?.data
            // 服务器模式没有本机的 WebDAV 备份；本地模式的状态由 WebDAV 设置（地址、上次同步时间）给出。
            webDavStatus.value = with(ServiceContainer.prefs) {
                when {
                    !unified.isLocal -> DashboardWebDavStatus.LOCAL_MODE
                    webDavConfig.url.isBlank() -> DashboardWebDavStatus.NOT_CONFIGURED
                    webDavLastSyncAt > 0 -> DashboardWebDavStatus.ACTIVE
                    else -> DashboardWebDavStatus.CONFIGURED
                }
            }
            val logs = withContext(Dispatchers.IO) { runCatching { loadLocalLogRecords() } }
            val records = logs.getOrDefault(emptyList())
            logEntries.value = records.take(5).map {
                DashboardLogEntry(java.text.DateFormat.getDateTimeInstance().format(java.util.Date.from(java.time.Instant.parse(it.time))), it.level, it.tag, it.message)
            }
            mcpCallCount.value = records.count { it.tag.contains("mcp", ignoreCase = true) }
            logCount.value = records.size
            logReadError.value = logs.exceptionOrNull()?.message.orEmpty()
            val all = (unified.listSessions() as? Resource.Success)?.data ?: sessions.value
            val metrics = mapOf(
                Metric.TOKENS to (stats.value?.totalTokens ?: 0L),
                Metric.MESSAGES to all.sumOf { (it.messageCount ?: 0).toLong() },
                Metric.SESSIONS to all.size.toLong(),
                Metric.HIGH_AFFECTION_CHARACTERS to ((m.highAffectionCount as? Resource.Success)?.data ?: 0).toLong(),
                Metric.CHARACTERS to presets.value.size.toLong(),
                Metric.WORLD_BOOKS to ((m.worldBooks as? Resource.Success)?.data?.size ?: 0).toLong(),
                Metric.FAVORITE_SESSIONS to all.count { it.favorite == true }.toLong(),
            )
            achievements.value = AchievementManager.evaluate(metrics).map {
                DashboardAchievement(it.id, it.current, it.target.target, it.unlockedAt)
            }
            _dashboardLoading.value = false
        }
    }

    /** 用当前的对话模型想几个角色点子。 */
    fun generateRandomCharacterIdeas(onResult: (List<RandomCharacterIdea>) -> Unit) {
        launchResult({ unified.randomCharacterIdeas() }, onResult)
    }

    /** 按点子 [idea] 让模型写出角色、保存，再为它新建会话。 */
    fun aiGenerateCharacterAndCreateSession(idea: String, onCreated: (String) -> Unit, onError: () -> Unit) {
        viewModelScope.launch {
            val preset = (unified.generateCharacter(idea) as? Resource.Success)?.data
            val saved = preset?.let { (aiGenerateCharacter(it) as? Resource.Success)?.data }
            val id = saved?.id
            if (id == null) {
                onError()
                _error.value = string(R.string.common_unknown_error)
                return@launch
            }
            createSessionForCharacter(id, saved.name ?: idea, onCreated)
        }
    }
}
