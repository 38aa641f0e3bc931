/*
 * Message filter rules for both modes: each function sends its call to the local store or to the
 * server through either, with no change to the rule on the way.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.deleteMessageFilter
import com.selvoria.app.data.local.listMessageFilters
import com.selvoria.app.data.local.saveMessageFilter
import com.selvoria.app.data.model.MessageFilterRule

// 消息过滤规则：本地模式存在偏好里，服务器模式走 api/message-filters。

suspend fun UnifiedRepository.listMessageFilters(): Resource<List<MessageFilterRule>> =
    either(onLocal = { listMessageFilters() }, onRemote = { call { listMessageFilters() } })

/**
 * One save call serves both create and update in each mode, and the stored rule is returned.
 */
suspend fun UnifiedRepository.saveMessageFilter(rule: MessageFilterRule): Resource<MessageFilterRule> =
    either(onLocal = { saveMessageFilter(rule) }, onRemote = { call { saveMessageFilter(rule) } })

/**
 * Deletes the rule by id through either and returns Unit.
 */
suspend fun UnifiedRepository.deleteMessageFilter(id: String): Resource<Unit> =
    either(onLocal = { deleteMessageFilter(id) }, onRemote = { call { deleteMessageFilter(id) } })
