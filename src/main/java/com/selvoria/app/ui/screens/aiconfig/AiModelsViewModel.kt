package com.selvoria.app.ui.screens.aiconfig

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.model.AiModel
import com.selvoria.app.data.repository.applyAiModel
import com.selvoria.app.data.repository.deleteAiModel
import com.selvoria.app.data.repository.listAiModels
import com.selvoria.app.data.repository.saveAiModel
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** AI 模型列表（服务器模式为后端的模型配置，本地模式为 local_ai_models）：增删改、启停、应用、复制、测试。 */
class AiModelsViewModel : BaseViewModel() {
    private val _models = MutableStateFlow<List<AiModel>>(emptyList())
    val models: StateFlow<List<AiModel>> = _models

    /** 最近一次测试的结果；null 为没有在显示的结果。 */
    val testResult = MutableStateFlow<String?>(null)

    init {
        load()
    }

    fun load() = launchResult({ unified.listAiModels() }) { _models.value = it }

    fun save(model: AiModel) = launchResult({ unified.saveAiModel(model) }) { load() }

    fun delete(model: AiModel) {
        model.id?.let { id -> launchResult({ unified.deleteAiModel(id) }) { load() } }
    }

    fun toggle(id: String) {
        find(id)?.let { m -> launchResult({ unified.saveAiModel(m.copy(enabled = !m.enabled)) }) { load() } }
    }

    fun apply(id: String) = launchResult({ unified.applyAiModel(id) }) {
        showToast(string(R.string.aimodels_applied))
        load()
    }

    fun clone(id: String) {
        find(id)?.let { m ->
            launchResult({ unified.saveAiModel(m.copy(id = null, displayName = "${m.displayName} 副本", active = false)) }) {
                showToast(string(R.string.aimodels_cloned))
                load()
            }
        }
    }

    /** 直接向模型的接口发测试请求（模型带着地址与 Key）。 */
    fun test(id: String) {
        val m = find(id) ?: return
        viewModelScope.launch {
            testResult.value = string(R.string.localai_testing)
            testResult.value = testModelEndpoint(m.toEntity())
        }
    }

    private fun find(id: String) = _models.value.firstOrNull { it.id == id }
}

/** 测试与调用用的模型行形状。 */
internal fun AiModel.toEntity() = LocalAiModelEntity(
    id = id.orEmpty(), name = displayName, protocol = protocol ?: "openai", apiKey = apiKey.orEmpty(), baseUrl = baseUrl.orEmpty(),
    model = model.orEmpty(), purpose = purpose ?: "chat", temperature = temperature, maxTokens = maxTokens, createdAt = "",
)
