/*
 * Hook management for both modes. Local create and update share saveHook, where a null id means a
 * new hook, and the log query takes limit before hookId on both sides; testHook runs the given
 * actions directly without saving anything.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.data.local.deleteHook
import com.selvoria.app.data.local.listHookLogs
import com.selvoria.app.data.local.listHooks
import com.selvoria.app.data.local.saveHook
import com.selvoria.app.data.local.testHook
import com.selvoria.app.data.local.toggleHook
import com.selvoria.app.data.model.Hook
import com.selvoria.app.data.model.HookExecutionLog

// Hook：本地模式读写 Room、由 HookExecutor 执行，服务器模式走 api/hooks。

suspend fun UnifiedRepository.listHooks(): Resource<List<Hook>> =
    either(onLocal = { listHooks() }, onRemote = { call { listHooks() } })

/**
 * Passing null to saveHook makes local mode create a new hook.
 */
suspend fun UnifiedRepository.createHook(hook: Hook): Resource<Hook> =
    either(onLocal = { saveHook(null, hook) }, onRemote = { call { createHook(hook) } })

/**
 * The same local saveHook is called with the existing id, so it updates that hook.
 */
suspend fun UnifiedRepository.updateHook(id: String, hook: Hook): Resource<Hook> =
    either(onLocal = { saveHook(id, hook) }, onRemote = { call { updateHook(id, hook) } })

/**
 * Deletes the hook through either, returning Unit in both modes.
 */
suspend fun UnifiedRepository.deleteHook(id: String): Resource<Unit> =
    either(onLocal = { deleteHook(id) }, onRemote = { call { deleteHook(id) } })

/**
 * Flips the hook's enabled state on the chosen side and returns the hook as it is after the
 * change.
 */
suspend fun UnifiedRepository.toggleHook(id: String): Resource<Hook> =
    either(onLocal = { toggleHook(id) }, onRemote = { call { toggleHook(id) } })

/** 最新的在前；[hookId] 为 null 时是全部 Hook 的。 */
suspend fun UnifiedRepository.listHookLogs(hookId: String?, limit: Int = 50): Resource<List<HookExecutionLog>> =
    either(onLocal = { listHookLogs(limit, hookId) }, onRemote = { call { listHookLogs(limit, hookId) } })

/** 直接执行 [body] 里的动作；回复 {success, message, actions_executed}。 */
suspend fun UnifiedRepository.testHook(body: JsonElement): Resource<JsonObject> =
    either(onLocal = { testHook(body) }, onRemote = { call { testHook(body) } })
