/*
 * Exposes the stored local AI models as a flow that follows the database, plus actions that write
 * through the repository. Each action runs as a launchResult over a localResult block and shows a
 * toast on success. The list needs no reload after a change because the flow emits again.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.setActiveModelForPurpose
import com.selvoria.app.data.repository.localResult
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

/** 本地 AI 模型（local_ai_models）：列表随库更新；保存、复制、删除、设为其用途的当前模型、测试接口。 */
class LocalAiModelsViewModel : BaseViewModel() {
    private val repo get() = ServiceContainer.localRepository

    /**
     * Eagerly starts collecting when the view model is created; until the first emission the value
     * is empty.
     */
    val models: StateFlow<List<LocalAiModelEntity>> =
        repo.aiModelDao.observeAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun save(model: LocalAiModelEntity) =
        launchResult({ localResult { repo.aiModelDao.upsert(model) } }) { showToast(string(R.string.localai_saved)) }

    /** 复制一份（新 id、不激活），仍属原账号，随账号删除。 */
    fun clone(model: LocalAiModelEntity) = launchResult({
        localResult {
            // Every field is copied except id, name, active and createdAt, so the copy keeps the
            // same purpose and settings.
            repo.aiModelDao.upsert(model.copy(id = UUID.randomUUID().toString(), name = "${model.name} 副本", active = false, createdAt = repo.nowIso()))
        }
    }) { showToast(string(R.string.aimodels_cloned)) }

    fun delete(model: LocalAiModelEntity) =
        launchResult({ localResult { repo.aiModelDao.deleteById(model.id) } }) { showToast(string(R.string.localai_deleted)) }

    /** 设为它所属用途的当前模型（同用途的其他模型取消）。 */
    fun setActive(id: String) = launchResult({
        // An unknown id does nothing, and success shows no message.
        localResult { repo.aiModelDao.getById(id)?.let { repo.setActiveModelForPurpose(it.purpose, id) } }
    }) {}

    fun testModel(model: LocalAiModelEntity, onResult: (String?) -> Unit) {
        // This skips launchResult, so the caller receives whatever testModelEndpoint returns,
        // including null, with no toast or error state.
        viewModelScope.launch { onResult(testModelEndpoint(model)) }
    }
}
