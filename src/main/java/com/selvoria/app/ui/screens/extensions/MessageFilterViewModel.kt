/*
 * Holds the message filter rules and the switch that turns all of them on or off. Saving, toggling
 * and deleting each go through launchResult, and on success they call load again, so the list
 * always comes from a fresh fetch. The switch is kept apart from the rules: it is read once from
 * the local repository when the view model is built, and each change is written back there before
 * the flow is updated.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.messageFiltersEnabled
import com.selvoria.app.data.local.setMessageFiltersEnabled
import com.selvoria.app.data.model.MessageFilterRule
import com.selvoria.app.data.repository.deleteMessageFilter
import com.selvoria.app.data.repository.listMessageFilters
import com.selvoria.app.data.repository.saveMessageFilter
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 消息过滤规则：列表、保存（新增 / 编辑 / 启停）、删除，以及本地模式的总开关。 */
class MessageFilterViewModel : BaseViewModel() {
    private val _list = MutableStateFlow<List<MessageFilterRule>>(emptyList())
    val list: StateFlow<List<MessageFilterRule>> = _list.asStateFlow()

    /**
     * The flag is read only here and written only by setGlobalEnabled, so this flow reflects only
     * changes made through this instance.
     */
    private val _globalEnabled = MutableStateFlow(ServiceContainer.localRepository.messageFiltersEnabled())
    val globalEnabled: StateFlow<Boolean> = _globalEnabled.asStateFlow()

    init {
        load()
    }

    fun load() = launchResult(action = { unified.listMessageFilters() }, onSuccess = { _list.value = it })

    fun save(rule: MessageFilterRule) = launchResult(action = { unified.saveMessageFilter(rule) }, onSuccess = { load() })

    /**
     * Toggling is just a save of a copy with the flag flipped. A rule with enabled=true is sent
     * with enabled=false, and the list reloads after the save succeeds.
     */
    fun toggle(rule: MessageFilterRule) = save(rule.copy(enabled = !rule.enabled))

    fun delete(id: String) = launchResult(action = { unified.deleteMessageFilter(id) }, onSuccess = { load() })

    fun setGlobalEnabled(enabled: Boolean) {
        ServiceContainer.localRepository.setMessageFiltersEnabled(enabled)
        _globalEnabled.value = enabled
    }
}
