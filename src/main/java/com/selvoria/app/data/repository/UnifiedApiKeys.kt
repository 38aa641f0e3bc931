/*
 * API key storage for both modes: local mode delegates to the local key functions, and remote mode
 * sends each operation to the server, wrapping names and keys in small map bodies.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.createApiKey
import com.selvoria.app.data.local.deleteApiKey
import com.selvoria.app.data.local.getApiKey
import com.selvoria.app.data.local.listApiKeys
import com.selvoria.app.data.local.updateApiKey
import com.selvoria.app.data.model.ApiKey

// API Key：本地模式读写 Room，服务器模式走 api/keys。

suspend fun UnifiedRepository.listApiKeys(): Resource<List<ApiKey>> =
    either(onLocal = { listApiKeys() }, onRemote = { call { listApiKeys() } })

/** 含完整 key。 */
suspend fun UnifiedRepository.getApiKey(id: String): Resource<ApiKey> =
    either(onLocal = { getApiKey(id) }, onRemote = { call { getApiKey(id) } })

/**
 * The remote body is {"name", "key"}; local mode passes the two strings straight on.
 */
suspend fun UnifiedRepository.createApiKey(name: String, key: String): Resource<ApiKey> =
    either(onLocal = { createApiKey(name, key) }, onRemote = { call { createApiKey(mapOf("name" to name, "key" to key)) } })

/**
 * In remote mode an empty key leaves out the "key" field, so the body is only {"name": name};
 * local mode always receives all three arguments.
 */
suspend fun UnifiedRepository.updateApiKey(id: String, name: String, key: String): Resource<ApiKey> = either(
    onLocal = { updateApiKey(id, name, key) },
    onRemote = { call { updateApiKey(id, if (key.isEmpty()) mapOf("name" to name) else mapOf("name" to name, "key" to key)) } },
)

/**
 * Both modes report success as Resource<Unit>, with no record returned.
 */
suspend fun UnifiedRepository.deleteApiKey(id: String): Resource<Unit> =
    either(onLocal = { deleteApiKey(id) }, onRemote = { call { deleteApiKey(id) } })
