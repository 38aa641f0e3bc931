/*
 * Channel storage for both modes: each function picks the local store or the server through
 * either, with no change to the data on the way.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.deleteChannel
import com.selvoria.app.data.local.listChannels
import com.selvoria.app.data.local.saveChannel
import com.selvoria.app.data.model.Channel

// 频道：本地模式存在偏好里，服务器模式走 api/channels。

suspend fun UnifiedRepository.listChannels(): Resource<List<Channel>> =
    either(onLocal = { listChannels() }, onRemote = { call { listChannels() } })

/**
 * The same Channel object is sent for create and update, and the result is whatever record the
 * chosen side returns.
 */
suspend fun UnifiedRepository.saveChannel(channel: Channel): Resource<Channel> =
    either(onLocal = { saveChannel(channel) }, onRemote = { call { saveChannel(channel) } })

suspend fun UnifiedRepository.deleteChannel(id: String): Resource<Unit> =
    either(onLocal = { deleteChannel(id) }, onRemote = { call { deleteChannel(id) } })
