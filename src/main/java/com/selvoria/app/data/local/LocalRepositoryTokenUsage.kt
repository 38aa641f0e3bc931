/*
 * Keeps a newline-delimited JSON log of model token usage in app storage. Writers append one
 * record per call under a shared lock. Readers go through readTokenUsageRecordsReconciled, which
 * parses, repairs and, when needed, rewrites the whole file under the same lock, so appends and
 * rewrites never interleave within the process. Without appContext, nothing is written and reads
 * return empty.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.ai.LocalTokenUsageReconciliation
import java.io.File
import java.util.UUID

/*
 * 令牌用量记录：每次模型调用一行 JSON（filesDir/token_usage_records.jsonl），键为 id、session_id、
 * character_id、model_id（模型行 id）、model_name（显示名）、prompt_tokens、completion_tokens、
 * total_tokens、scene（chat、vision、plot、session_name…）、request_id、success、input_cost、
 * output_cost（按每百万令牌单价算出）、created_at。令牌统计页、组件与故障转移详情都从这里读。
 */

private val tokenUsageLock = Any()

private val LocalRepository.tokenUsageFile: File?
    get() = appContext?.filesDir?.let { File(it, "token_usage_records.jsonl") }

/**
 * 追加一条用量记录。群聊按位置传参 (会话, 模型行 id, 显示名, 输入, 输出, 场景, null, 请求 id, 成功, 角色, 费用…)，
 * 视觉识别按名字传参；两种形式都落在这一个声明上。
 */
fun LocalRepository.appendTokenUsageRecord(
    sessionId: String,
    modelId: String,
    modelName: String,
    promptTokens: Int,
    completionTokens: Int,
    requestScene: String = "chat",
    createdAt: String? = null,
    uiAssistantId: String? = null,
    success: Boolean = true,
    characterId: String? = null,
    inputCost: Double? = null,
    outputCost: Double? = null,
) {
    // With no storage directory, the record is dropped without any error.
    val file = tokenUsageFile ?: return
    val record = JsonObject().apply {
        addProperty("id", UUID.randomUUID().toString())
        addProperty("session_id", sessionId)
        addProperty("character_id", characterId)
        addProperty("model_id", modelId)
        addProperty("model_name", modelName)
        addProperty("prompt_tokens", promptTokens)
        addProperty("completion_tokens", completionTokens)
        // The total is computed here, e.g. 1200 prompt plus 300 completion gives 1500.
        // Reconciliation later checks stored totals against the same sum.
        addProperty("total_tokens", promptTokens + completionTokens)
        addProperty("scene", requestScene)
        addProperty("request_id", uiAssistantId)
        addProperty("success", success)
        // A null cost is stored as JSON null, which the stats side reads as zero.
        addProperty("input_cost", inputCost)
        addProperty("output_cost", outputCost)
        addProperty("created_at", createdAt ?: nowIso())
    }
    // Appends take the same lock as the reconciling rewrite, so a record can't slip in between
    // reading the file and replacing it.
    synchronized(tokenUsageLock) { file.appendText(record.toString() + "\n") }
}

/** 次级调用（会话命名、摘要等）的用量：只有一个模型名，同时记作 model_id 与 model_name。 */
fun LocalRepository.recordSecondaryTokenUsage(sessionId: String, modelName: String, scene: String, promptTokens: Int, completionTokens: Int) =
    appendTokenUsageRecord(sessionId, modelName, modelName, promptTokens, completionTokens, requestScene = scene)

/**
 * Plot usage stores the model row id as both model_id and model_name, under scene "plot".
 */
fun LocalRepository.recordPlotTokenUsage(sessionId: String, modelId: String, promptTokens: Int, completionTokens: Int) =
    appendTokenUsageRecord(sessionId, modelId, modelId, promptTokens, completionTokens, requestScene = "plot")

/**
 * 读出全部记录（旧的在前）。读时对账：坏行丢弃，缺 id 的补上，total_tokens 缺失或与两项之和不符的重算；
 * 有改动就把整理后的记录写回文件。
 */
fun LocalRepository.readTokenUsageRecordsReconciled(): List<JsonObject> = synchronized(tokenUsageLock) {
    val file = tokenUsageFile?.takeIf { it.exists() } ?: return emptyList()
    val result = reconcileTokenUsage(file.readLines())
    if (result.changed) {
        val tmp = File(file.path + ".tmp")
        // The records go to a .tmp file and are then renamed over the log, so a failure partway
        // through writing doesn't truncate the live file.
        tmp.writeText(result.records.joinToString("") { "$it\n" })
        tmp.renameTo(file)
        LocalLogger.i("TokenUsage", "用量记录对账：修复 ${result.recoveredCount} 条")
    }
    result.records
}

internal fun reconcileTokenUsage(lines: List<String>): LocalTokenUsageReconciliation {
    var recovered = 0
    var changed = false
    val records = lines.filter { it.isNotBlank() }.mapNotNull { line ->
        val parsed = runCatching {
            val o = JsonParser.parseString(line).asJsonObject
            // Missing token fields count as zero. A non-numeric value makes the whole line fail to
            // parse, so the line is dropped.
            Triple(o, o.get("prompt_tokens")?.asInt ?: 0, o.get("completion_tokens")?.asInt ?: 0)
        }.getOrNull()
        // An unparseable line is dropped and marks the file as changed so the rewrite removes it,
        // but it isn't counted as recovered.
        if (parsed == null) {
            changed = true
            return@mapNotNull null
        }
        val (obj, prompt, completion) = parsed
        // True when id is absent or JSON null.
        val idMissing = obj.get("id")?.isJsonNull != false
        // Example: prompt 100, completion 50 and a total of 140 (or a missing or unreadable total)
        // is rewritten to 150 and counted as recovered. A line that needs both fixes counts once.
        if (idMissing || runCatching { obj.get("total_tokens").asInt }.getOrNull() != prompt + completion) {
            if (idMissing) obj.addProperty("id", UUID.randomUUID().toString())
            obj.addProperty("total_tokens", prompt + completion)
            recovered++
            changed = true
        }
        obj
    }
    return LocalTokenUsageReconciliation(records, recovered, changed)
}
