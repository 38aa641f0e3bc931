package com.selvoria.app.ui.screens.aiconfig

import androidx.lifecycle.viewModelScope
import com.selvoria.app.R
import com.selvoria.app.data.model.AiModel
import com.selvoria.app.data.repository.listAiModels
import com.selvoria.app.data.repository.saveAiModel
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * AI 参数：当前聊天模型（没有当前的则第一个聊天模型）的温度、最大令牌数等，保存回该模型，也可测试它。
 * 频率/存在惩罚与系统提示词只有服务器模式的模型配置有，本地模型行没有这些列。
 */
class AiConfigViewModel : BaseViewModel() {
    val model = MutableStateFlow<AiModel?>(null)
    val testResult = MutableStateFlow<String?>(null)
    val isLocal: Boolean get() = unified.isLocal

    init {
        load()
    }

    fun load() = launchResult({ unified.listAiModels() }) { list ->
        val chat = list.filter { (it.purpose ?: "chat") == "chat" }
        model.value = chat.firstOrNull { it.active } ?: chat.firstOrNull()
    }

    fun save(m: AiModel) = launchResult({ unified.saveAiModel(m) }) {
        model.value = m
        showToast(string(R.string.aiconfig_saved))
    }

    fun test() {
        val m = model.value ?: return
        viewModelScope.launch {
            testResult.value = string(R.string.localai_testing)
            testResult.value = testModelEndpoint(m.toEntity())
        }
    }
}
