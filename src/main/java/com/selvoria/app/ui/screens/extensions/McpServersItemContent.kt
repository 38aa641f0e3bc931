/*
 * Renders one row of the MCP server list as a card whose edit and delete callbacks write into
 * state shared with the caller, while toggle, connect, disconnect and test call the view model by
 * server id.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.McpServer

/**
 * Content of one row in the MCP server list: a card for the server at the given index.
 */
class McpServersItemContent(
    private val items: List<McpServer>,
    private val viewModel: McpServersViewModel,
    private val editing: MutableState<McpServer?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<McpServer?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val server = items[index]
        // Toggle sends the opposite of the enabled flag read at composition; edit sets both
        // editing and showForm.
        McpServerCard(
            server = server,
            onEdit = { editing.value = server; showForm.value = true },
            onDelete = { deleteTarget.value = server },
            onToggle = { viewModel.toggleServer(server.id, !server.enabled) },
            onConnect = { viewModel.connectServer(server.id) },
            onDisconnect = { viewModel.disconnectServer(server.id) },
            onTest = { viewModel.testConnection(server.id) },
        )
    }
}
