package com.selvoria.app.ui.screens.worldbook

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.data.local.generateWorldBookEntries
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.createWorldBook
import com.selvoria.app.data.repository.createWorldBookEntry
import com.selvoria.app.data.repository.deleteWorldBook
import com.selvoria.app.data.repository.deleteWorldBookEntry
import com.selvoria.app.data.repository.getWorldBook
import com.selvoria.app.data.repository.listCharacters
import com.selvoria.app.data.repository.listWorldBookEntries
import com.selvoria.app.data.repository.listWorldBooks
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.data.repository.updateWorldBook
import com.selvoria.app.data.repository.updateWorldBookEntry
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 世界书列表页与详情页共用：书的列表、新建、改名、启用、绑定角色、删除；
 * 一本书的条目及其新建、编辑（[editingEntry] 非空时显示编辑框）、删除。
 */
class WorldBookViewModel : BaseViewModel() {
    private val _books = MutableStateFlow<List<WorldBook>>(emptyList())
    val books: StateFlow<List<WorldBook>> = _books.asStateFlow()

    private val _book = MutableStateFlow<WorldBook?>(null)
    val book: StateFlow<WorldBook?> = _book.asStateFlow()

    private val _entries = MutableStateFlow<List<WorldBookEntry>>(emptyList())
    val entries: StateFlow<List<WorldBookEntry>> = _entries.asStateFlow()

    private val _characters = MutableStateFlow<List<CharacterPreset>>(emptyList())
    val characters: StateFlow<List<CharacterPreset>> = _characters.asStateFlow()

    /** 编辑框里的条目；新条目没有 id。null 时不显示编辑框。 */
    private val _editingEntry = MutableStateFlow<WorldBookEntry?>(null)
    val editingEntry: StateFlow<WorldBookEntry?> = _editingEntry.asStateFlow()

    private var bookId: String? = null

    // ---- 书 ----

    fun loadBooks() = launchResult({ unified.listWorldBooks() }) { _books.value = it }

    fun createBook(name: String, description: String) =
        launchResult({ unified.createWorldBook(WorldBook(name = name.trim(), description = description.trim(), enabled = true)) }) {
            showToast(string(R.string.worldbook_created))
            loadBooks()
        }

    /** 列表页的开关：改动后重读列表。 */
    fun setBookEnabled(book: WorldBook, enabled: Boolean) {
        val id = book.id ?: return
        launchResult({ unified.updateWorldBook(id, WorldBook(enabled = enabled)) }) { loadBooks() }
    }

    fun load(id: String) {
        bookId = id
        launchResult({ unified.getWorldBook(id) }) { _book.value = it }
        loadEntries()
        launchResult({ unified.listCharacters() }) { _characters.value = it }
    }

    private fun loadEntries() {
        val id = bookId ?: return
        launchResult({ unified.listWorldBookEntries(id) }) { _entries.value = it }
    }

    private fun updateBook(changes: WorldBook, toast: Int? = null) {
        val id = bookId ?: return
        launchResult({ unified.updateWorldBook(id, changes) }) {
            _book.value = it
            toast?.let { msg -> showToast(string(msg)) }
        }
    }

    /** 改名与描述。 */
    fun updateBook(name: String, description: String) =
        updateBook(WorldBook(name = name.trim(), description = description.trim()), R.string.worldbook_updated)

    fun toggleEnabled(enabled: Boolean) = updateBook(WorldBook(enabled = enabled))

    /** 绑定的角色；空列表即解除绑定（本地表只存一个角色，取第一个）。 */
    fun bindCharacters(ids: List<String>) = updateBook(WorldBook(characterIds = ids), R.string.worldbook_updated)

    fun deleteBook(onDone: () -> Unit) {
        val id = bookId ?: return
        launchResult({ unified.deleteWorldBook(id) }) {
            showToast(string(R.string.worldbook_deleted))
            onDone()
        }
    }

    // ---- 条目 ----

    /** AI 生成条目进行中。 */
    private val _generating = MutableStateFlow(false)
    val generating: StateFlow<Boolean> = _generating.asStateFlow()

    /** 按主题（可空，空时按书名）经聊天模型生成条目，逐条存入这本书。 */
    fun aiGenerateEntries(topic: String) {
        val id = bookId ?: return
        viewModelScope.launch {
            _generating.value = true
            when (val r = localResult { unified.local.generateWorldBookEntries(_book.value?.name.orEmpty(), topic.trim()) }) {
                is Resource.Success -> {
                    r.data.forEach { unified.createWorldBookEntry(id, it) }
                    showToast(string(R.string.worldbook_entry_ai_generated, r.data.size))
                    loadEntries()
                }
                is Resource.Error -> _error.value = r.message
                Resource.Loading -> Unit
            }
            _generating.value = false
        }
    }

    fun startEditEntry(entry: WorldBookEntry) {
        _editingEntry.value = entry
    }

    fun startNewEntry() {
        _editingEntry.value = WorldBookEntry(enabled = true, matchMode = "any", entryType = "lore")
    }

    fun cancelEditEntry() {
        _editingEntry.value = null
    }

    /** 保存编辑框里的条目：没有 id 的新建，有 id 的改动。 */
    fun saveEntry(entry: WorldBookEntry) {
        val book = bookId ?: return
        val id = entry.id
        launchResult({
            if (id == null) unified.createWorldBookEntry(book, entry) else unified.updateWorldBookEntry(book, id, entry)
        }) {
            _editingEntry.value = null
            showToast(string(if (id == null) R.string.worldbook_entry_created else R.string.worldbook_entry_updated))
            loadEntries()
        }
    }

    fun deleteEntry(entryId: String) {
        val book = bookId ?: return
        launchResult({ unified.deleteWorldBookEntry(book, entryId) }) {
            showToast(string(R.string.worldbook_entry_deleted))
            loadEntries()
        }
    }
}
