/*
 * Keeps channels as one JSON array under the key "channels" in a private SharedPreferences file,
 * read with gson and rewritten whole on every save or delete. Every call needs appContext and
 * throws IllegalStateException until it is set.
 */
package com.selvoria.app.data.local

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.model.Channel
import java.util.UUID

// 频道（本地模式）：没有对应的表，以 JSON 存在 SharedPreferences。

private fun LocalRepository.channelPrefs() =
    (appContext ?: throw IllegalStateException("应用上下文未初始化")).getSharedPreferences("channels", Context.MODE_PRIVATE)

/**
 * A missing preference gives an empty list.
 */
fun LocalRepository.listChannels(): List<Channel> =
    channelPrefs().getString("channels", null)?.let {
        gson.fromJson<List<Channel>>(it, object : TypeToken<List<Channel>>() {}.type)
    }.orEmpty()

private fun LocalRepository.saveChannels(channels: List<Channel>) {
    channelPrefs().edit().putString("channels", gson.toJson(channels)).apply()
}

/** id 为空时新增，否则替换同 id 的频道。 */
fun LocalRepository.saveChannel(channel: Channel): Channel {
    val saved = channel.copy(id = channel.id ?: UUID.randomUUID().toString(), createdAt = channel.createdAt ?: nowIso())
    val channels = listChannels()
    // An existing id is replaced where it stands, keeping the order, and a new id is appended at
    // the end.
    saveChannels(if (channels.any { it.id == saved.id }) channels.map { if (it.id == saved.id) saved else it } else channels + saved)
    return saved
}

fun LocalRepository.deleteChannel(id: String) = saveChannels(listChannels().filter { it.id != id })
