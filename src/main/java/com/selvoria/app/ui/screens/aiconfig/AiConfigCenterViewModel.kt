package com.selvoria.app.ui.screens.aiconfig

import androidx.lifecycle.viewModelScope
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.listAiModels
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 一个用途的状态：当前模型的名称（没有为 null）与启用的模型数。 */
internal data class PurposeStatus(val purpose: AiPurpose, val activeName: String?, val enabledCount: Int)

/** AI 配置中心的状态：模型来自当前运行模式的模型列表，账号、密钥与代理数来自本机库。 */
class AiConfigCenterViewModel : BaseViewModel() {
    val status = MutableStateFlow(AiConfigStatus())
    internal val purposes = MutableStateFlow<List<PurposeStatus>>(emptyList())

    fun load() = launchResult({ unified.listAiModels() }) { models ->
        viewModelScope.launch {
            val db = ServiceContainer.localRepository.db
            val (accounts, keys, proxies) = withContext(Dispatchers.IO) {
                Triple(db.oauthAccountDao().listAll().size, db.apiKeyDao().listAll().size, db.aiModelDao().listAll().count { it.proxyUrl.isNotBlank() })
            }
            val chat = { p: String? -> (p ?: "chat") == "chat" }
            status.value = AiConfigStatus(
                modelCount = models.size,
                connectedAccountCount = accounts,
                apiKeyCount = keys,
                proxyModelCount = proxies,
                enabledModelCount = models.count { it.enabled },
                activeModelName = models.firstOrNull { it.active && chat(it.purpose) }?.displayName,
            )
            purposes.value = AI_PURPOSES.map { p ->
                val same = models.filter { (it.purpose ?: "chat") == p.value }
                PurposeStatus(p, same.firstOrNull { it.active }?.displayName, same.count { it.enabled })
            }
        }
    }
}
