package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session

/**
 * 会话列表的一行：会话本身，加上行操作要用的标志、列表键与显示用的头像和摘要。
 * [id] 为 null 的行不响应行操作（服务器可能给出没有 id 的会话）。
 */
data class SessionListRow(
    val id: String?,
    val key: String,
    val pinned: Boolean?,
    val favorite: Boolean?,
    val archived: Boolean?,
    val session: Session,
    val latestMessage: String?,
    val unreadCount: Int,
    val avatarUrl: String?,
)

/**
 * 由会话与角色预设生成列表行；头像取会话里的角色头像，没有时取绑定角色的头像或立绘，
 * 经 [resolveAvatar] 变成可加载的地址。
 */
fun buildSessionListRows(
    sessions: List<Session>,
    presets: List<CharacterPreset>,
    resolveAvatar: (String) -> String?,
): List<SessionListRow> {
    val byId = presets.associateBy { it.id }
    return sessions.mapIndexed { i, s ->
        val preset = s.characterId?.let { byId[it] }
        val avatar = s.characterAvatar ?: s.portraitUrl ?: preset?.avatar ?: preset?.portrait
        SessionListRow(
            id = s.id.ifEmpty { null },
            // 没有 id 的会话用位置作键，LazyColumn 的键不能重复。
            key = s.id.ifEmpty { "row-$i" },
            pinned = s.pinned,
            favorite = s.favorite,
            archived = s.archived,
            session = s,
            latestMessage = s.lastMessage,
            unreadCount = 0,
            avatarUrl = avatar?.let(resolveAvatar),
        )
    }
}
