/*
 * Holds the memory screen's state. load pulls every memory row and the character list from
 * unified, and all filtering then happens in memory. _memories, _selectedCharacter and
 * _searchQuery feed byCharacter, which feeds files and legacyMemories, so changing a filter never
 * calls the repository. Rows with a non-blank memoryPath are folded by memoryFilesOf into files;
 * the other rows appear one by one as legacy memories. Each successful save or delete calls load
 * again, which rebuilds the lists and the character options.
 */
package com.selvoria.app.ui.screens.memory

import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.LegacyMemory
import com.selvoria.app.data.model.MemoryFile
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.deleteMemory
import com.selvoria.app.data.repository.deleteMemoryFile
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listMemories
import com.selvoria.app.data.repository.saveMemory
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 记忆页：一次读出全部角色记忆，按角色与搜索词在本地筛选。memory_path 相同的行合成记忆文件，
 * 没有路径的是旧版记忆（type 为 long / short）。
 */
class MemoryViewModel : BaseViewModel() {
    /**
     * Unfiltered rows from the last successful load; only load replaces this list.
     */
    private val _memories = MutableStateFlow<List<LegacyMemory>>(emptyList())

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    private val _selectedCharacter = MutableStateFlow<String?>(null)
    val selectedCharacter: StateFlow<String?> = _selectedCharacter

    private val _expandedPaths = MutableStateFlow<Set<String>>(emptySet())
    val expandedPaths: StateFlow<Set<String>> = _expandedPaths

    /** 角色 id → 名字：全部角色，加上角色已删除而记忆还在的。 */
    private val _characterOptions = MutableStateFlow(LinkedHashMap<String, String>())
    val characterOptions: StateFlow<LinkedHashMap<String, String>> = _characterOptions

    /** 编辑器里的旧版记忆；id 为空是新建，null 时编辑器关闭。 */
    private val _editingLegacy = MutableStateFlow<LegacyMemory?>(null)
    val editingLegacy: StateFlow<LegacyMemory?> = _editingLegacy

    /**
     * A null character id means no filter, so every row passes.
     */
    private val byCharacter = combine(_memories, _selectedCharacter) { all, cid ->
        if (cid == null) all else all.filter { it.characterId == cid }
    }

    /**
     * Files are built from the character-filtered rows before the search runs, so the query is
     * tested against a whole file's merged content rather than row by row. Eagerly keeps the value
     * current even when nothing collects it.
     */
    val files: StateFlow<List<MemoryFile>> = combine(byCharacter, _searchQuery) { list, q ->
        memoryFilesOf(list).filter { matches(q, it.path, it.title, it.content, it.characterName) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Exactly the rows that memoryFilesOf skips (null or blank memoryPath). exportLegacy reads
     * this value, so an export holds only what the current character and search filters show.
     */
    val legacyMemories: StateFlow<List<LegacyMemory>> = combine(byCharacter, _searchQuery) { list, q ->
        list.filter { it.memoryPath.isNullOrBlank() && matches(q, it.title, it.summary, it.content, it.characterName) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        load()
    }

    /**
     * Character options are built in a second coroutine, after the memory list is set. Characters
     * from listCharacters go in first, with a null name falling back to the id. Ids seen only on
     * memories follow, with a blank name falling back to the id. If listCharacters does not return
     * Success, only the memory-derived entries appear, and memories with a blank characterId add
     * nothing.
     */
    fun load() = launchResult({ unified.listMemories() }) { list ->
        _memories.value = list
        viewModelScope.launch {
            val options = LinkedHashMap<String, String>()
            (unified.listCharacters() as? Resource.Success)?.data?.forEach { c -> c.id?.let { options[it] = c.name ?: it } }
            list.forEach { if (it.characterId.isNotBlank()) options.putIfAbsent(it.characterId, it.characterName.ifBlank { it.characterId }) }
            _characterOptions.value = options
        }
    }

    fun setSearchQuery(q: String) {
        _searchQuery.value = q
    }

    fun selectCharacter(id: String?) {
        _selectedCharacter.value = id
    }

    fun toggleExpand(path: String) {
        // Adds the path if it is absent and removes it if present: toggling a on {a} gives {},
        // toggling b gives {a, b}.
        _expandedPaths.value = _expandedPaths.value.let { if (path in it) it - path else it + path }
    }

    /** 新建时默认归到当前筛选的角色（没有则第一个角色），长期、普通优先级。 */
    fun startAddLegacy() {
        // With no character filter, the first key of characterOptions is used, which is the first
        // listed character when listCharacters succeeded; an empty map leaves characterId empty.
        _editingLegacy.value = LegacyMemory(
            characterId = _selectedCharacter.value ?: _characterOptions.value.keys.firstOrNull().orEmpty(),
            type = "long", importance = 5,
        )
    }

    fun startEditLegacy(m: LegacyMemory) {
        _editingLegacy.value = m
    }

    fun cancelEdit() {
        _editingLegacy.value = null
    }

    fun saveLegacy(m: LegacyMemory) = launchResult({ unified.saveMemory(m) }) {
        // A blank id is the new-record case, so the toast says added; otherwise it says updated.
        // The editor closes and the lists reload only after the save succeeds.
        showToast(string(if (m.id.isBlank()) R.string.memory_added else R.string.memory_updated))
        _editingLegacy.value = null
        load()
    }

    fun deleteLegacy(m: LegacyMemory) = launchResult({ unified.deleteMemory(m.id) }) {
        showToast(string(R.string.memory_deleted))
        load()
    }

    /**
     * Deletes by path, the same key that memoryFilesOf groups rows on.
     */
    fun deleteFile(file: MemoryFile) = launchResult({ unified.deleteMemoryFile(file.path) }) {
        showToast(string(R.string.memory_deleted_file))
        load()
    }

    /** 把当前筛选下的旧版记忆写成 JSON 文件（缓存目录），再交给系统分享。 */
    fun exportLegacy() {
        val ctx = ServiceContainer.appContext
        // The millisecond timestamp gives each export its own file name in the cache directory.
        val file = File(ctx.cacheDir, "memory_export_${System.currentTimeMillis()}.json")
        viewModelScope.launch {
            try {
                // Only the write runs on the IO dispatcher; the share intent is built back on the
                // scope's own dispatcher.
                withContext(Dispatchers.IO) { file.writeText(ServiceContainer.gson.toJson(legacyMemories.value)) }
                // The authority must match a FileProvider that covers this cache file.
                // getUriForFile throws otherwise, and the catch below turns that into an error
                // message.
                val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
                val send = Intent(Intent.ACTION_SEND).setType("application/json")
                    .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The chooser is started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK. The read grant lets the receiving app open the content
                // URI.
                ctx.startActivity(Intent.createChooser(send, string(R.string.memory_export_legacy)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                // Falls back to the exception's class name when it has no message.
                _error.value = e.message ?: e.javaClass.simpleName
            }
        }
    }

    /**
     * A blank query matches everything. Otherwise the trimmed query is a case-insensitive
     * substring test over each field, so " Ab " matches "cabin".
     */
    private fun matches(q: String, vararg fields: String): Boolean =
        q.isBlank() || fields.any { it.contains(q.trim(), ignoreCase = true) }
}

/** memory_path 相同的行合成一个文件：内容按时间先后拼接，标题取第一条有标题的行，否则取文件名。 */
internal fun memoryFilesOf(memories: List<LegacyMemory>): List<MemoryFile> =
    memories.filter { !it.memoryPath.isNullOrBlank() }.groupBy { it.memoryPath!! }.map { (path, rows) ->
        val sorted = rows.sortedBy { it.createdAt }
        // Example: rows for notes/a.md created at 2 and then 1 are sorted to 1, 2. The content is
        // row 1, a blank line, then row 2, and entryCount is 2. The title is the first non-blank
        // title, or "a.md" if there is none. updatedAt is the latest non-null value, or null if
        // all are null. Character and category come from the earliest row.
        MemoryFile(
            path = path, characterId = sorted.first().characterId, characterName = sorted.first().characterName,
            category = sorted.first().category,
            title = sorted.firstOrNull { it.title.isNotBlank() }?.title ?: path.substringAfterLast('/'),
            content = sorted.joinToString("\n\n") { it.content }, entryCount = sorted.size,
            updatedAt = sorted.mapNotNull { it.updatedAt }.maxOrNull(),
        )
    }
