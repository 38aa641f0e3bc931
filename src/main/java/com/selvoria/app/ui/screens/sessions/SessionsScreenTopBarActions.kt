package com.selvoria.app.ui.screens.sessions

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 看板页：刷新看板、自定义布局；列表页：刷新、导入会话（JSON 文件）、新建会话。 */
@Composable
fun SessionsScreenTopBarActions(
    dashboardVisible: Boolean,
    viewModel: SessionsViewModel,
    importFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    dashboardRefreshDesc: String,
    showDashboardLayout: MutableState<Boolean>,
    refreshDesc: String,
    importDesc: String,
    showCreate: MutableState<Boolean>,
    newSessionDesc: String,
) {
    if (dashboardVisible) {
        IconButton(onClick = { viewModel.refreshDashboard() }) { Icon(Icons.Filled.Refresh, contentDescription = dashboardRefreshDesc) }
        IconButton(onClick = { showDashboardLayout.value = true }, content = customizeLayoutIcon)
    } else {
        IconButton(onClick = { viewModel.load() }) { Icon(Icons.Filled.Refresh, contentDescription = refreshDesc) }
        IconButton(onClick = { importFileLauncher.launch("application/json") }) { Icon(Icons.Filled.Upload, contentDescription = importDesc) }
        IconButton(onClick = { showCreate.value = true }) { Icon(Icons.Filled.Add, contentDescription = newSessionDesc) }
    }
}
