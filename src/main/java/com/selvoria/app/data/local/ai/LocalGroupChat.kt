/*
 * Picks who speaks in a group turn and builds each speaker's system prompt. Names are found by
 * plain substring search, and any mention overrides the configured reply mode.
 */
package com.selvoria.app.data.local.ai

/** 群聊规则：这一轮谁发言、谁被点名插话，以及发言者的群聊场景提示。 */
object LocalGroupChat {
    fun selectSpeakers(
        config: LocalGroupConfig,
        userMessage: String,
        participants: List<LocalGroupParticipant>,
        activeSpeaker: String?,
    ): List<LocalGroupParticipant> {
        val mentioned = mentionedIn(userMessage, participants)
        // In "all" mode members are ordered by score, highest first, with null scores last.
        val plan = when {
            mentioned.isNotEmpty() -> mentioned
            config.replyMode.equals("round_robin", ignoreCase = true) -> {
                // With [A, B, C] and activeSpeaker B, index 1 + 1 gives C. An unknown or null
                // speaker gives -1 + 1 = 0, which is A. coerceAtLeast(1) avoids a division by
                // zero, and an empty list yields no speaker.
                val next = (participants.indexOfFirst { it.id == activeSpeaker } + 1) % participants.size.coerceAtLeast(1)
                listOfNotNull(participants.getOrNull(next))
            }
            else -> participants.sortedByDescending { it.score ?: Double.NEGATIVE_INFINITY }
        }
        // A limit of zero or below means no cap.
        return if (config.maxSpeakersPerTurn > 0) plan.take(config.maxSpeakersPerTurn) else plan
    }

    /** 各回复里点到的其他成员（不含回复者自己，也不重复），按出现顺序，最多 [max] 位。 */
    fun collectCrossTalkSpeakers(
        drafts: List<LocalGroupRoundResponse>,
        participants: List<LocalGroupParticipant>,
        max: Int,
    ): List<LocalGroupParticipant> =
        drafts.flatMap { d -> mentionedIn(d.content, participants.filter { it.id != d.id }) }
            .distinctBy { it.id }
            .take(max.coerceAtLeast(0))

    fun buildSystemPrompt(groupName: String, participants: List<LocalGroupParticipant>, speaker: LocalGroupParticipant): String =
        buildString {
            append("这是群聊「").append(groupName).append("」，成员有：")
            // Each description is cut to 80 characters, and a blank description is left out.
            append(participants.joinToString("；") { p -> p.name + (p.description.takeIf { it.isNotBlank() }?.let { "（${it.take(80)}）" } ?: "") })
            append("。\n现在轮到「").append(speaker.name).append("」发言：只以").append(speaker.name)
            append("的身份回复一段话，不要替其他成员说话；标有【名字】的消息是其他成员说的。")
        }

    /**
     * Blank names are skipped. Matches are ordered by first occurrence, so in "B said A left" B
     * comes before A.
     */
    private fun mentionedIn(text: String, participants: List<LocalGroupParticipant>): List<LocalGroupParticipant> =
        participants.filter { it.name.isNotBlank() && text.contains(it.name) }.sortedBy { text.indexOf(it.name) }
}
