/*
 * Turns stored message rows into the role/content maps sent to a model. It keeps user and
 * assistant turns plus context-summary rows, drops blank and local_command rows, and adds sender
 * only when it is present.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.CONTEXT_SUMMARY_SOURCE
import com.selvoria.app.data.local.db.LocalMessageEntity

/**
 * 发给模型的对话历史：用户与助手的非空消息（本地命令消息除外）与压缩上下文留下的摘要（system），
 * 保留 role、content 与发言角色 sender。
 */
fun aiContextMessages(rows: List<LocalMessageEntity>): List<Map<String, String>> =
    rows.filter { (it.role == "user" || it.role == "assistant" || it.source == CONTEXT_SUMMARY_SOURCE) && it.content.isNotBlank() && it.source != "local_command" }
        .map { row ->
            buildMap {
                put("role", row.role)
                put("content", row.content)
                row.sender?.let { put("sender", it) }
            }
        }
