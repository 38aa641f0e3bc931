package com.selvoria.app.ui.screens.aiconfig

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** 模型代理：每个本地模型的 proxy_url（空为直连），AI 请求经它发出。 */
class ModelProxyViewModel : BaseViewModel() {
    private val repo get() = ServiceContainer.localRepository

    val models: StateFlow<List<LocalAiModelEntity>> =
        repo.aiModelDao.observeAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** 关闭代理时清空地址。 */
    fun save(model: LocalAiModelEntity, enabled: Boolean, url: String) {
        val proxy = if (enabled) url.trim() else ""
        launchResult({ localResult { repo.aiModelDao.upsert(model.copy(proxyUrl = proxy)) } }) { showToast(string(R.string.model_proxy_saved)) }
    }
}
