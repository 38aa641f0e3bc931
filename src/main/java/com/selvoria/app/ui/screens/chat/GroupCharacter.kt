/*
 * Resolves who spoke a group chat message by matching its sender against a character list.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

/** 群聊里的一位角色；助手消息的 [Message.sender] 是角色 id。 */
data class GroupCharacter(val id: String, val name: String, val portraitUrl: String? = null)

/** 群聊消息的发言者：名字与头像，找不到角色时都为 null（用会话头像）。 */
data class GroupMessageIdentity(val name: String? = null, val portraitUrl: String? = null)

fun resolveGroupMessageIdentity(message: Message, characters: List<GroupCharacter>): GroupMessageIdentity {
    if (message.isUser) return GroupMessageIdentity()
    /**
     * First match wins on duplicate ids; an unmatched sender such as "c9" becomes the name itself,
     * with no portrait.
     */
    val character = characters.firstOrNull { it.id == message.sender } ?: return GroupMessageIdentity(name = message.sender)
    return GroupMessageIdentity(character.name, character.portraitUrl)
}
