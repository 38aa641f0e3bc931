package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.AiModel
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.PageIntro

/** AI 参数配置：当前聊天模型的参数，保存与测试。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AiConfigScreen(onBack: () -> Unit) {
    val vm: AiConfigViewModel = viewModel()
    val model by vm.model.collectAsState()
    val error by vm.error.collectAsState()
    val testResult by vm.testResult.collectAsState()
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.aiconfig_title)) }, navigationIcon = { BackIconContent(onBack)() }) },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PageIntro(stringResource(R.string.aiconfig_model_params), stringResource(R.string.aiconfig_sync_active_params_subtitle))
            error?.let { ErrorBanner(it, onDismiss = vm::clearError, onRetry = { vm.load() }) }
            val m = model
            if (m == null) {
                EmptyState(stringResource(R.string.aimodels_empty_title), stringResource(R.string.aimodels_empty_hint))
            } else {
                ParamsForm(m, vm)
            }
        }
    }
    testResult?.let {
        AlertDialog(
            onDismissRequest = { vm.testResult.value = null },
            title = { Text(stringResource(R.string.aiconfig_test_result_title)) },
            text = { Text(it) },
            confirmButton = { TextButton(onClick = { vm.testResult.value = null }) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

/** 空白为不设；数字解析不了时提示，不保存。 */
@Composable
private fun ParamsForm(m: AiModel, vm: AiConfigViewModel) {
    val temperature = remember(m) { mutableStateOf(m.temperature?.toString().orEmpty()) }
    val maxTokens = remember(m) { mutableStateOf(m.maxTokens?.toString().orEmpty()) }
    val frequency = remember(m) { mutableStateOf(m.frequencyPenalty?.toString().orEmpty()) }
    val presence = remember(m) { mutableStateOf(m.presencePenalty?.toString().orEmpty()) }
    val systemPrompt = remember(m) { mutableStateOf(m.systemPrompt.orEmpty()) }
    val invalid = remember(m) { mutableStateOf(false) }
    Text(stringResource(R.string.aiconfig_model_name) + "：" + m.displayName, style = MaterialTheme.typography.titleMedium)
    val fields = buildList {
        add(R.string.aiconfig_temperature to temperature)
        add(R.string.aiconfig_max_tokens to maxTokens)
        if (!vm.isLocal) {
            add(R.string.aiconfig_frequency_penalty to frequency)
            add(R.string.aiconfig_presence_penalty to presence)
        }
    }
    fields.forEach { (label, state) ->
        OutlinedTextField(
            value = state.value, onValueChange = { state.value = it; invalid.value = false }, label = { Text(stringResource(label)) },
            singleLine = true, isError = invalid.value, modifier = Modifier.fillMaxWidth(),
        )
    }
    if (!vm.isLocal) {
        OutlinedTextField(
            value = systemPrompt.value, onValueChange = { systemPrompt.value = it }, label = { Text(stringResource(R.string.aiconfig_system_prompt)) },
            minLines = 3, modifier = Modifier.fillMaxWidth(),
        )
    }
    if (invalid.value) Text(stringResource(R.string.common_invalid_format), color = MaterialTheme.colorScheme.error)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Button(onClick = {
            try {
                vm.save(
                    m.copy(
                        temperature = temperature.value.trim().ifEmpty { null }?.toFloat(),
                        maxTokens = maxTokens.value.trim().ifEmpty { null }?.toInt(),
                        frequencyPenalty = frequency.value.trim().ifEmpty { null }?.toFloat(),
                        presencePenalty = presence.value.trim().ifEmpty { null }?.toFloat(),
                        systemPrompt = systemPrompt.value.ifBlank { null },
                    )
                )
            } catch (e: NumberFormatException) {
                invalid.value = true
            }
        }) { Text(stringResource(R.string.aiconfig_save_config)) }
        OutlinedButton(onClick = vm::test) { Text(stringResource(R.string.aiconfig_test)) }
    }
}
