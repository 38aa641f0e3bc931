package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.data.model.ApiKey
import com.selvoria.app.data.repository.createApiKey
import com.selvoria.app.data.repository.deleteApiKey
import com.selvoria.app.data.repository.getApiKey
import com.selvoria.app.data.repository.listApiKeys
import com.selvoria.app.data.repository.updateApiKey
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** API Key 管理：列表、新建、编辑、查看完整 key 与删除。 */
class ApiKeysViewModel : BaseViewModel() {
    private val _keys = MutableStateFlow<List<ApiKey>>(emptyList())
    val keys: StateFlow<List<ApiKey>> = _keys

    private val _viewedKey = MutableStateFlow<ApiKey?>(null)
    /** 正在查看完整值的 key，null 为未打开。 */
    val viewedKey: StateFlow<ApiKey?> = _viewedKey

    init {
        load()
    }

    fun load() = launchResult({ unified.listApiKeys() }) { _keys.value = it }

    fun viewKey(id: String) = launchResult({ unified.getApiKey(id) }) { _viewedKey.value = it }

    fun closeViewedKey() {
        _viewedKey.value = null
    }

    /** 新建（[editing] 为 null）或保存修改；编辑时 key 留空表示不改。成功后调用 [onDone]。 */
    fun save(editing: ApiKey?, name: String, key: String, onDone: () -> Unit) {
        val id = editing?.id
        when {
            name.isBlank() -> _error.value = string(R.string.apikeys_name_required)
            id == null && key.isBlank() -> _error.value = string(R.string.apikeys_key_required)
            else -> launchResult({
                if (id == null) unified.createApiKey(name.trim(), key.trim()) else unified.updateApiKey(id, name.trim(), key.trim())
            }) {
                showToast(string(if (id == null) R.string.apikeys_created else R.string.apikeys_updated))
                onDone()
                load()
            }
        }
    }

    fun delete(key: ApiKey) {
        val id = key.id ?: return
        launchResult({ unified.deleteApiKey(id) }) {
            showToast(string(R.string.apikeys_deleted))
            load()
        }
    }
}
