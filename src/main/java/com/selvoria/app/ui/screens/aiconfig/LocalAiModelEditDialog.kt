/*
 * Builds the create-or-edit dialog for a local AI model from two declarative tables. Text cells
 * each read a column into a string and write a parsed string back onto a copied entity. Switch
 * cells do the same with booleans. The dialog keeps every cell's text in a state map keyed by
 * column name and shows only the cells that fit the selected purpose. Save folds all cells over
 * the base entity in table order, then hands the row to onSave. It stops at the first number that
 * fails to parse.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selvoria.app.R
import com.selvoria.app.data.local.db.LocalAiModelEntity
import java.time.Instant
import java.util.UUID

/**
 * 表单的一格：[key] 为列名，[label] 为字符串资源 id 或文字；[purposes] 为空时任何用途都显示，否则只在这些用途下显示
 * （TTS/STT/图片/向量的设置只对相应用途有意义）。[write] 解析失败时抛 NumberFormatException。
 */
private class FormField(
    val key: String,
    val label: Any,
    val read: (LocalAiModelEntity) -> Any?,
    val purposes: Set<String> = emptySet(),
    val write: LocalAiModelEntity.(String) -> LocalAiModelEntity,
)

/** 开关一格：[key] 为列名。 */
private class FormSwitch(val key: String, val label: Any, val read: (LocalAiModelEntity) -> Boolean, val write: LocalAiModelEntity.(Boolean) -> LocalAiModelEntity)

/**
 * Blank input gives null, so optional numeric columns can be cleared. Non-blank text that does not
 * parse throws NumberFormatException: " 12 " gives 12, "" gives null, and "1.5" through int()
 * throws.
 */
private fun String.text() = trim()
private fun String.int() = trim().ifEmpty { null }?.toInt()
private fun String.long() = trim().ifEmpty { null }?.toLong()
private fun String.float() = trim().ifEmpty { null }?.toFloat()
private fun String.double() = trim().ifEmpty { null }?.toDouble()

/**
 * Purpose sets that decide where the speech cells are shown; "language" uses their union.
 */
private val TTS = setOf("tts")
private val STT = setOf("stt")

/**
 * List order sets both display order and write order. A null column reads as empty text. Some
 * writers choose a default on blank: priority, dimensions and the limits become 0, the TTS speed,
 * pitch and volume become 1, protocol becomes "openai", and provider becomes null.
 */
private val FIELDS = listOf(
    FormField("name", R.string.aimodels_name, { it.name }) { copy(name = it.text()) },
    FormField("provider", R.string.localai_provider, { it.provider }) { copy(provider = it.text().ifEmpty { null }) },
    FormField("protocol", R.string.localai_protocol, { it.protocol }) { copy(protocol = it.text().ifEmpty { "openai" }) },
    FormField("base_url", R.string.aimodels_base_url, { it.baseUrl }) { copy(baseUrl = it.text()) },
    FormField("api_key", "API Key", { it.apiKey }) { copy(apiKey = it.text()) },
    FormField("model", R.string.localai_model_name, { it.model }) { copy(model = it.text()) },
    FormField("priority", R.string.localai_priority, { it.priority }) { copy(priority = it.int() ?: 0) },
    FormField("temperature", R.string.localai_temperature, { it.temperature }) { copy(temperature = it.float()) },
    FormField("top_p", "Top P", { it.topP }) { copy(topP = it.float()) },
    FormField("max_tokens", R.string.localai_max_tokens, { it.maxTokens }) { copy(maxTokens = it.int()) },
    FormField("max_context_length", "上下文长度", { it.maxContextLength }) { copy(maxContextLength = it.int()) },
    FormField("proxy_url", R.string.model_proxy_url, { it.proxyUrl }) { copy(proxyUrl = it.text()) },
    FormField("tts_provider", R.string.tts_provider_label, { it.ttsProvider }, TTS) { copy(ttsProvider = it.text()) },
    FormField("tts_url", "TTS 地址", { it.ttsUrl }, TTS) { copy(ttsUrl = it.text()) },
    FormField("tts_model", "TTS 模型", { it.ttsModel }, TTS) { copy(ttsModel = it.text()) },
    FormField("tts_voice", R.string.tts_voice, { it.ttsVoice }, TTS) { copy(ttsVoice = it.text()) },
    FormField("tts_speed", R.string.tts_speed, { it.ttsSpeed }, TTS) { copy(ttsSpeed = it.float() ?: 1f) },
    FormField("tts_pitch", R.string.tts_pitch, { it.ttsPitch }, TTS) { copy(ttsPitch = it.float() ?: 1f) },
    FormField("tts_volume", R.string.tts_volume, { it.ttsVolume }, TTS) { copy(ttsVolume = it.float() ?: 1f) },
    FormField("tts_format", "音频格式", { it.ttsFormat }, TTS) { copy(ttsFormat = it.text()) },
    FormField("tts_upload_url", "上传地址", { it.ttsUploadUrl }, TTS) { copy(ttsUploadUrl = it.text()) },
    FormField("tts_headers", "TTS 请求头（JSON）", { it.ttsHeaders }, TTS) { copy(ttsHeaders = it.text()) },
    FormField("tts_body_template", "请求体模板", { it.ttsBodyTemplate }, TTS) { copy(ttsBodyTemplate = it.text()) },
    FormField("tts_resource_id", "资源 ID", { it.ttsResourceId }, TTS) { copy(ttsResourceId = it.text()) },
    FormField("tts_ref_audio", "参考音频", { it.ttsRefAudio }, TTS) { copy(ttsRefAudio = it.text()) },
    FormField("tts_user", "用户标识", { it.ttsUser }, TTS) { copy(ttsUser = it.text()) },
    FormField("stt_provider", "STT 服务商", { it.sttProvider }, STT) { copy(sttProvider = it.text()) },
    FormField("stt_url", "STT 地址", { it.sttUrl }, STT) { copy(sttUrl = it.text()) },
    FormField("stt_model", "STT 模型", { it.sttModel }, STT) { copy(sttModel = it.text()) },
    FormField("stt_headers", "STT 请求头（JSON）", { it.sttHeaders }, STT) { copy(sttHeaders = it.text()) },
    FormField("language", "语言", { it.language }, TTS + STT) { copy(language = it.text()) },
    FormField("size", R.string.imggen_size_label, { it.size }, setOf("image_generation")) { copy(size = it.text()) },
    FormField("prompt_template", "提示词模板（{prompt}）", { it.promptTemplate }, setOf("image_generation")) { copy(promptTemplate = it.text()) },
    FormField("dimensions", "向量维度", { it.dimensions }, setOf("embedding")) { copy(dimensions = it.int() ?: 0) },
    FormField("input_price", "输入价格（每百万令牌）", { it.inputPrice }) { copy(inputPrice = it.double()) },
    FormField("output_price", "输出价格（每百万令牌）", { it.outputPrice }) { copy(outputPrice = it.double()) },
    FormField("token_limit_daily", R.string.failover_daily_token_limit, { it.tokenLimitDaily }) { copy(tokenLimitDaily = it.long() ?: 0) },
    FormField("token_limit_weekly", R.string.failover_weekly_token_limit, { it.tokenLimitWeekly }) { copy(tokenLimitWeekly = it.long() ?: 0) },
    FormField("failover_timeout", R.string.failover_timeout_seconds, { it.failoverTimeout }) { copy(failoverTimeout = it.int() ?: 0) },
)

/**
 * Switches are always shown, whatever the purpose.
 */
private val SWITCHES = listOf(
    FormSwitch("enabled", R.string.aimodels_enabled, { it.enabled }) { copy(enabled = it) },
    FormSwitch("append_base_url_path", R.string.localai_append_path, { it.appendBaseUrlPath }) { copy(appendBaseUrlPath = it) },
    FormSwitch("supports_stream", "流式输出", { it.supportsStream }) { copy(supportsStream = it) },
    FormSwitch("supports_tools", "工具调用", { it.supportsTools }) { copy(supportsTools = it) },
    FormSwitch("supports_reasoning", "推理（思考）", { it.supportsReasoning }) { copy(supportsReasoning = it) },
)

/**
 * An Int is treated as a string resource id; anything else is shown through toString.
 */
@Composable
private fun labelOf(label: Any): String = if (label is Int) stringResource(label) else label.toString()

/**
 * 新建（[model] 为 null）或编辑一个本地模型：表单显示 local_ai_models 的各列（id、激活、创建时间与所属账号除外）；
 * 数字解析不了时指出那一格，不保存。
 */
@Composable
internal fun LocalAiModelEditDialog(model: LocalAiModelEntity?, onDismiss: () -> Unit, onSave: (LocalAiModelEntity) -> Unit) {
    // For a new model, the random id and creation time are made once per model key. They then stay
    // fixed across recompositions until save.
    val base = remember(model) {
        model ?: LocalAiModelEntity(id = UUID.randomUUID().toString(), name = "", protocol = "openai", model = "", createdAt = Instant.now().toString())
    }
    // Keyed on base, so opening the dialog for a different model rebuilds the text from that
    // model.
    val texts = remember(base) { mutableStateMapOf<String, String>().apply { FIELDS.forEach { put(it.key, it.read(base)?.toString().orEmpty()) } } }
    val switches = remember(base) { mutableStateMapOf<String, Boolean>().apply { SWITCHES.forEach { put(it.key, it.read(base)) } } }
    val purpose = remember(base) { mutableStateOf(base.purpose) }
    // The failing cell; any edit in a text cell clears it.
    val invalid = remember { mutableStateOf<FormField?>(null) }
    // Every cell is written, including cells hidden for the current purpose, so their text is kept
    // rather than dropped. The failing cell can therefore be hidden, and the message line still
    // names it.
    fun save() {
        // Purpose is applied first, then every text cell in order.
        var row = base.copy(purpose = purpose.value)
        for (f in FIELDS) {
            row = try {
                // getValue cannot miss, because every FIELDS key was put into texts when it was
                // built.
                f.write(row, texts.getValue(f.key))
            } catch (e: NumberFormatException) {
                invalid.value = f
                // Returning here skips onSave, so nothing is saved until every number parses.
                return
            }
        }
        // Switches are written after the text cells, so "enabled" comes from the switch alone.
        SWITCHES.forEach { row = it.write(row, switches.getValue(it.key)) }
        onSave(row)
    }
    // The platform width is turned off so the surface can fill the width minus its 16dp padding.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(20.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    stringResource(if (model == null) R.string.localai_new_model else R.string.localai_edit_model),
                    style = MaterialTheme.typography.titleLarge,
                )
                // The weight without fill lets this column shrink to its content and scroll, while
                // the title, error line and buttons stay visible.
                Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.aimodels_purpose_label), style = MaterialTheme.typography.labelLarge)
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        AI_PURPOSES.forEach { p ->
                            FilterChip(selected = purpose.value == p.value, onClick = { purpose.value = p.value }, label = { Text(stringResource(p.label)) })
                        }
                    }
                    // The hint follows the purpose chip selected in this dialog, not the saved
                    // purpose.
                    Text(stringResource(aiPurpose(purpose.value).hint), style = MaterialTheme.typography.bodySmall)
                    // Cells with no purposes are shown for every purpose; the rest only for a
                    // listed one.
                    FIELDS.filter { it.purposes.isEmpty() || purpose.value in it.purposes }.forEach { f ->
                        OutlinedTextField(
                            value = texts.getValue(f.key),
                            onValueChange = { texts[f.key] = it; invalid.value = null },
                            label = { Text(labelOf(f.label)) },
                            isError = invalid.value == f,
                            singleLine = f.key != "tts_body_template",
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    SWITCHES.forEach { s ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(labelOf(s.label), Modifier.weight(1f))
                            Switch(checked = switches.getValue(s.key), onCheckedChange = { switches[s.key] = it })
                        }
                    }
                }
                // The invalid label stays until a text cell changes; switches do not clear it.
                invalid.value?.let {
                    Text("${stringResource(R.string.common_invalid_format)}：${labelOf(it.label)}", color = MaterialTheme.colorScheme.error)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
                    // A reference to the local save, which reads the current state maps when
                    // clicked.
                    TextButton(onClick = ::save) { Text(stringResource(R.string.common_save)) }
                }
            }
        }
    }
}
