/*
 * Runs locally stored hooks for a named event. triggerEvent builds one flat field map from the
 * session, the character and the HookContext. It keeps the enabled hooks whose event, scope and
 * conditions match, and runs them in ascending priority. Each run goes through execute, which
 * retries the whole action list under a timeout and writes one log row. Notifications leave
 * through a shared flow, while inject_prompt changes the prompt stack held by the caller's
 * context, so the caller sees those additions once triggerEvent returns.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.LocalLogger
import com.selvoria.app.data.local.db.LocalHookEntity
import com.selvoria.app.data.local.db.LocalHookLogEntity
import com.selvoria.app.data.local.db.SelvoriaDatabase
import com.selvoria.app.data.model.Hook
import com.selvoria.app.data.remote.HookNotification
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.time.Instant
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * 本地 Hook 执行器。事件触发时取出启用的、事件相同的 Hook：character_id / conversation_id 有值的只对
 * 该角色 / 会话生效；conditions_json（[{field, op, value}]，按 condition_logic 的 and/or 组合）满足后
 * 按 priority 升序执行动作，超时（timeout_ms）或失败时重试 max_retries 次，每次执行写一条 Hook 日志。
 *
 * 动作（actions_json 数组的对象，按 type）：
 * - notify：发一条 Hook 通知到 [events]（title、message，{{mood}}、{{affection}} 等占位符会被替换）；
 * - inject_prompt：把 content 加进本轮提示词栈（priority、position 可选），只在带提示词栈的事件有效；
 * - webhook：把事件与上下文 POST 到 url；
 * - log：写一条本地日志。
 */
class HookExecutor(private val db: SelvoriaDatabase, private val http: OkHttpClient) {
    private val gson = Gson()
    /**
     * The 32-slot extra buffer lets emit return without waiting on slow collectors until it fills;
     * with no subscriber and no replay, emitted notifications are dropped.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 32)

    /** Hook 通知，聊天页收集后显示。 */
    val events: SharedFlow<RealtimeEvent> = _events

    suspend fun triggerEvent(event: String, sessionId: String, characterId: String?, context: HookContext) {
        // The field map is built once and shared by condition checks, template filling and webhook
        // bodies.
        val fields = fieldsOf(event, sessionId, characterId, context)
        val hooks = db.hookDao().listEnabled()
            .filter { it.event == event && applies(it, sessionId, characterId) && conditionsMet(it, fields) }
            .sortedBy { it.priority }
        // Hooks run one after another, so a slow hook delays the later ones; a failing hook does
        // not stop the rest, because execute catches every error except cancellation.
        for (hook in hooks) {
            // An actions_json that does not parse becomes an empty list, which is logged as a
            // success with 0 actions.
            execute(hook.id, event, parseActions(hook.actionsJson), sessionId, characterId, context, fields, hook.timeoutMs.toLong(), hook.maxRetries)
        }
    }

    /** 不看事件与条件，直接执行一个 Hook 的动作（Hook 页的“测试”）；返回执行了的动作数。 */
    suspend fun triggerHookDirectly(hook: Hook, conversationId: String, characterId: String?): Int {
        // A test run has no state or relationship, so mood, affection and the like are null and
        // fill templates as empty strings.
        val context = HookContext(null, null, null, "local-user", "local")
        val fields = fieldsOf(hook.event, conversationId, characterId, context)
        // A hook without an id is logged under "test"; the test uses a fixed 10 s timeout and no
        // retries.
        return execute(hook.id ?: "test", hook.event, hook.actions, conversationId, characterId, context, fields, 10_000L, 0)
    }

    private suspend fun execute(
        hookId: String,
        event: String,
        actions: List<JsonElement>,
        sessionId: String,
        characterId: String?,
        context: HookContext,
        fields: Map<String, Any?>,
        timeoutMs: Long,
        maxRetries: Int,
    ): Int {
        // The logged duration spans all attempts.
        val start = System.currentTimeMillis()
        var executed = 0
        var error: String? = null
        // maxRetries of 2 allows up to 3 attempts, and a negative value still allows one.
        for (attempt in 0..maxRetries.coerceAtLeast(0)) {
            // The counters reset for each attempt, so the log describes only the last attempt;
            // actions that already ran in a failed attempt run again on retry.
            executed = 0
            error = null
            try {
                // The timeout covers the whole action list, not each action, and is at least 100
                // ms.
                withTimeout(timeoutMs.coerceAtLeast(100)) {
                    for (action in actions) {
                        runAction(action.asJsonObject, event, sessionId, characterId, context, fields)
                        executed++
                    }
                }
                // Leaves after the first attempt that finishes every action.
                break
            } catch (e: CancellationException) {
                // Only a timeout counts as a failed attempt; a real cancellation of the caller
                // propagates without any retry or log row.
                if (e !is kotlinx.coroutines.TimeoutCancellationException) throw e
                error = "超时（${timeoutMs} ms）"
            } catch (e: Exception) {
                error = e.message ?: e.javaClass.simpleName
            }
        }
        if (error != null) LocalLogger.w("HookExecutor", "Hook $hookId（$event）失败：$error")
        // Errors from the log writes are caught here, so a database failure does not fail the hook
        // run; after each insert, trimByHook is called with a limit of 200.
        runCatching {
            db.hookLogDao().insert(
                LocalHookLogEntity(
                    id = UUID.randomUUID().toString(),
                    hookId = hookId,
                    eventId = UUID.randomUUID().toString(),
                    status = if (error == null) "success" else "failed",
                    actionsExecuted = executed,
                    error = error,
                    durationMs = (System.currentTimeMillis() - start).toInt(),
                    conversationId = sessionId,
                    eventType = event,
                    createdAt = Instant.now().toString(),
                )
            )
            db.hookLogDao().trimByHook(hookId, 200)
        }
        return executed
    }

    private suspend fun runAction(
        action: JsonObject,
        event: String,
        sessionId: String,
        characterId: String?,
        context: HookContext,
        fields: Map<String, Any?>,
    ) {
        // Every string value passes through template filling, so placeholders work in any field,
        // including url, key and type; non-primitive values read as null.
        fun text(key: String) = action.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.let { fill(it, fields) }
        // notify falls back from message to content. inject_prompt names its block hook.<key>, or
        // uses a random UUID, and defaults to priority 75 and position system; it does nothing
        // when the context has no stack. An unknown or missing type throws, which fails the
        // attempt and triggers retries.
        when (val type = text("type").orEmpty()) {
            "notify", "notification" -> _events.emit(
                RealtimeEvent.HookNotificationEvent(HookNotification(sessionId, event, text("title"), text("message") ?: text("content")))
            )
            "inject_prompt" -> context.promptStack?.add(
                "hook.${text("key") ?: UUID.randomUUID()}",
                text("content").orEmpty(),
                action.get("priority")?.asInt ?: 75,
                text("position") ?: "system",
            )
            "webhook" -> withContext(Dispatchers.IO) {
                // The body carries the same field map that conditions use, so the receiver sees
                // the event, session, character and current state values.
                val body = gson.toJson(mapOf("event" to event, "session_id" to sessionId, "character_id" to characterId, "context" to fields))
                // A missing url fails the attempt before any network call.
                val request = Request.Builder().url(text("url") ?: throw IllegalArgumentException("webhook 缺少 url"))
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                // The call blocks on the IO dispatcher; a non-2xx status becomes an IOException,
                // so the attempt counts as failed, and use closes the response.
                http.newCall(request).execute().use { if (!it.isSuccessful) throw IOException("webhook HTTP ${it.code}") }
            }
            "log" -> LocalLogger.i("Hook", text("message") ?: event)
            else -> throw IllegalArgumentException("未知的 Hook 动作：$type")
        }
    }

    /**
     * A null or blank scope matches any character or session; a hook bound to a character never
     * matches a trigger whose characterId is null.
     */
    private fun applies(hook: LocalHookEntity, sessionId: String, characterId: String?): Boolean =
        (hook.characterId.isNullOrBlank() || hook.characterId == characterId) &&
            (hook.conversationId.isNullOrBlank() || hook.conversationId == sessionId)

    /**
     * Missing, blank, unparseable or empty conditions all mean the hook always matches.
     */
    private fun conditionsMet(hook: LocalHookEntity, fields: Map<String, Any?>): Boolean {
        val conditions = hook.conditionsJson?.takeIf { it.isNotBlank() }
            ?.let { runCatching { JsonParser.parseString(it).asJsonArray.map { c -> c.asJsonObject } }.getOrNull() }
            ?.takeIf { it.isNotEmpty() } ?: return true
        val results = conditions.map { c ->
            val actual = fields[c.get("field")?.asString]
            // A non-primitive value is treated as a null expected value.
            val expected = c.get("value")?.takeIf { it.isJsonPrimitive }?.asString
            compare(actual, c.get("op")?.asString ?: "==", expected)
        }
        // Any logic other than "or", including null, combines the results with and.
        return if (hook.conditionLogic.equals("or", ignoreCase = true)) results.any { it } else results.all { it }
    }

    /**
     * Both sides are compared as numbers when each parses as a double, otherwise as text. Example:
     * energy 80 with ">=" "75" compares 80.0 with 75.0 and is true, and "10" equals "10.0".
     * Ordering operators are false when either side is not numeric, contains always compares text,
     * and an unknown op behaves as ==.
     */
    private fun compare(actual: Any?, op: String, expected: String?): Boolean {
        val a = (actual as? Number)?.toDouble() ?: actual?.toString()?.toDoubleOrNull()
        val b = expected?.toDoubleOrNull()
        return when (op) {
            ">" -> a != null && b != null && a > b
            ">=" -> a != null && b != null && a >= b
            "<" -> a != null && b != null && a < b
            "<=" -> a != null && b != null && a <= b
            "!=" -> if (a != null && b != null) a != b else actual?.toString() != expected
            "contains" -> expected != null && actual?.toString()?.contains(expected) == true
            else -> if (a != null && b != null) a == b else actual?.toString() == expected
        }
    }

    /**
     * These keys are both the field names that conditions refer to and the {{placeholders}} that
     * templates can use; values are null when the context has no state or relationship.
     */
    private fun fieldsOf(event: String, sessionId: String, characterId: String?, context: HookContext): Map<String, Any?> = mapOf(
        "event" to event,
        "session_id" to sessionId,
        "character_id" to characterId,
        "target_id" to context.targetId,
        "platform" to context.platform,
        "mood" to context.state?.mood,
        "mood_intensity" to context.state?.moodIntensity,
        "energy" to context.state?.energy,
        "affection" to context.relationship?.affection,
        "trust" to context.relationship?.trust,
        "familiarity" to context.relationship?.familiarity,
        "dependency" to context.relationship?.dependency,
        "security" to context.relationship?.security,
        "jealousy" to context.relationship?.jealousy,
    )

    /**
     * Only word-character names inside double braces are replaced; unknown names and null values
     * become empty, so "{{nope}}" disappears.
     */
    private fun fill(template: String, fields: Map<String, Any?>): String =
        Regex("\\{\\{(\\w+)}}").replace(template) { fields[it.groupValues[1]]?.toString().orEmpty() }

    /**
     * Invalid JSON or a non-array yields no actions; elements that are not objects fail later at
     * asJsonObject, inside the retry loop.
     */
    private fun parseActions(json: String): List<JsonElement> =
        runCatching { JsonParser.parseString(json).asJsonArray.toList() }.getOrDefault(emptyList())
}
