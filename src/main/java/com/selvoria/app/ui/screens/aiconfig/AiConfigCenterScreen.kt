package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ui.components.Badge
import com.selvoria.app.ui.components.GlassCard
import com.selvoria.app.ui.components.PageIntro
import com.selvoria.app.ui.components.SectionHeader
import com.selvoria.app.ui.navigation.Routes

/** AI 配置中心：各用途的当前模型与计数，以及本地 AI、模型配置、账号/密钥/代理各页的入口。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiConfigCenterScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val vm: AiConfigCenterViewModel = viewModel()
    val status by vm.status.collectAsState()
    val purposes by vm.purposes.collectAsState()
    // 每次回到本页都重读：其他页可能改了模型与账号。
    LaunchedEffect(Unit) { vm.load() }
    val local = ServiceContainer.prefs.isLocalMode
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.aiconfig_center_title)) }, navigationIcon = { BackIconContent(onBack)() }) },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                PageIntro(stringResource(R.string.aiconfig_center_title), stringResource(R.string.aiconfig_sync_active_params_subtitle)) {
                    Badge(stringResource(R.string.aiconfig_status_count_models, status.modelCount))
                    Badge(stringResource(R.string.aiconfig_status_count_priority, status.enabledModelCount))
                }
            }
            item {
                GlassCard(Modifier.fillMaxWidth(), cornerRadius = 14) {
                    purposes.forEach { p ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(stringResource(p.purpose.label), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            Text(
                                p.activeName ?: stringResource(R.string.aiconfig_status_not_connected),
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (p.activeName == null) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            }
            item { SectionHeader(stringResource(R.string.aiconfig_section_local_ai)) }
            item {
                CenterEntry(R.string.aiconfig_local_ai_models, R.string.aiconfig_local_ai_models_subtitle,
                    stringResource(R.string.aiconfig_status_count_models, status.modelCount)) { onNavigate(Routes.LOCAL_AI_MODELS) }
            }
            item {
                CenterEntry(R.string.failover_queue_title, R.string.failover_health_subtitle,
                    stringResource(R.string.aiconfig_status_count_priority, status.enabledModelCount)) { onNavigate(Routes.AI_FAILOVER) }
            }
            item { SectionHeader(stringResource(R.string.aiconfig_section_models_config)) }
            item { CenterEntry(R.string.aimodels_management_title, R.string.aimodels_manage_list_subtitle, null) { onNavigate(Routes.AI_MODELS) } }
            item {
                CenterEntry(R.string.aiconfig_model_params, R.string.aiconfig_configure_params_subtitle,
                    status.activeModelName?.let { stringResource(R.string.aiconfig_status_default, it) }) { onNavigate(Routes.AI_CONFIG) }
            }
            item { SectionHeader(stringResource(R.string.aiconfig_section_security_advanced)) }
            item {
                CenterEntry(R.string.aiconfig_account_title, R.string.aiconfig_account_subtitle,
                    stringResource(if (status.connectedAccountCount > 0) R.string.aiconfig_status_connected else R.string.aiconfig_status_not_connected)) {
                    onNavigate(Routes.OAUTH_ACCOUNTS)
                }
            }
            item {
                CenterEntry(R.string.aiconfig_api_key_management,
                    if (local) R.string.aiconfig_manage_local_keys_subtitle else R.string.aiconfig_manage_keys_subtitle,
                    stringResource(R.string.aiconfig_status_count_keys, status.apiKeyCount)) { onNavigate(Routes.API_KEYS) }
            }
            item {
                CenterEntry(R.string.model_proxy_title, R.string.model_proxy_subtitle,
                    stringResource(R.string.model_proxy_status_count, status.proxyModelCount)) { onNavigate(Routes.MODEL_PROXY) }
            }
        }
    }
}

@Composable
private fun CenterEntry(title: Int, subtitle: Int, badge: String?, onClick: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth().clickable(onClick = onClick), cornerRadius = 14) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(subtitle), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            badge?.let { Badge(it) }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        }
    }
}
