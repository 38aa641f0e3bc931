/*
 * Loads MCP servers into one flow and runs each server action as a repository call that reloads
 * the list on success. Connect shows a toast with the value the connect call returns, formatted as
 * a tool count. Test reuses the same connect call, then reloads and fetches the tool names into
 * `testResult`. The screen shows `testResult` as a dialog until `closeTestResult` clears it.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.R
import com.selvoria.app.data.model.McpServer
import com.selvoria.app.data.repository.connectMcpServer
import com.selvoria.app.data.repository.deleteMcpServer
import com.selvoria.app.data.repository.disconnectMcpServer
import com.selvoria.app.data.repository.listMcpServers
import com.selvoria.app.data.repository.mcpServerTools
import com.selvoria.app.data.repository.saveMcpServer
import com.selvoria.app.data.repository.setMcpServerEnabled
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** MCP 服务器：列表、保存、删除、启停、连接 / 断开；测试 = 连接后列出工具（[testResult]）。 */
class McpServersViewModel : BaseViewModel() {
    private val _list = MutableStateFlow<List<McpServer>>(emptyList())
    val list: StateFlow<List<McpServer>> = _list.asStateFlow()

    /** 测试或查看工具的结果：服务器 id 与工具名。 */
    private val _testResult = MutableStateFlow<Pair<String, List<String>>?>(null)
    val testResult: StateFlow<Pair<String, List<String>>?> = _testResult.asStateFlow()

    init {
        load()
    }

    fun load() = launchResult(action = { unified.listMcpServers() }, onSuccess = { _list.value = it })

    fun save(server: McpServer) = launchResult(action = { unified.saveMcpServer(server) }, onSuccess = { load() })

    fun delete(id: String) = launchResult(action = { unified.deleteMcpServer(id) }, onSuccess = { load() })

    /**
     * `enabled` is the state to set, not a flip of the current one.
     */
    fun toggleServer(id: String, enabled: Boolean) = launchResult(action = { unified.setMcpServerEnabled(id, enabled) }, onSuccess = { load() })

    fun connectServer(id: String) = launchResult(action = { unified.connectMcpServer(id) }, onSuccess = {
        showToast(string(R.string.mcp_tools_count, it))
        load()
    })

    fun disconnectServer(id: String) = launchResult(action = { unified.disconnectMcpServer(id) }, onSuccess = {
        showToast(string(R.string.mcp_disconnect_done))
        load()
    })

    /**
     * Tools are fetched only from the success block, so a failed connect triggers neither the
     * reload nor the tool fetch.
     */
    fun testConnection(id: String) = launchResult(action = { unified.connectMcpServer(id) }, onSuccess = {
        load()
        viewTools(id)
    })

    /**
     * Stores the server id together with the tool names. A later call replaces the earlier result.
     */
    fun viewTools(id: String) = launchResult(action = { unified.mcpServerTools(id) }, onSuccess = { _testResult.value = id to it })

    fun closeTestResult() {
        _testResult.value = null
    }
}
