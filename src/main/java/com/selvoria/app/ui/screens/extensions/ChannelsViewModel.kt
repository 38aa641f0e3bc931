package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Channel
import com.selvoria.app.data.repository.deleteChannel
import com.selvoria.app.data.repository.listChannels
import com.selvoria.app.data.repository.saveChannel
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 频道：列表、保存（新增 / 编辑 / 启停）、删除；修改后整表重载。 */
class ChannelsViewModel : BaseViewModel() {
    private val _list = MutableStateFlow<List<Channel>>(emptyList())
    val list: StateFlow<List<Channel>> = _list.asStateFlow()

    init {
        load()
    }

    fun load() = launchResult(action = { unified.listChannels() }, onSuccess = { _list.value = it })

    fun save(channel: Channel) = launchResult(action = { unified.saveChannel(channel) }, onSuccess = { load() })

    fun toggle(channel: Channel) = save(channel.copy(enabled = !channel.enabled))

    fun delete(id: String) = launchResult(action = { unified.deleteChannel(id) }, onSuccess = { load() })
}
