/*
 * Runs one parsed slash command through the repository and streams the results into a producer
 * scope: first any thinking card updates the command reports, then the completion events built
 * from the message it returns.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.channels.ProducerScope

internal class SlashCommandEventProducer(
    private val repository: LocalRepository,
    private val session: LocalSessionEntity,
    private val activeModel: LocalAiModelEntity,
    private val command: LocalParsedCommand,
    private val commandParentId: String,
    private val sessionId: String
) {
    /** Execute the slash command and send the result events. */
    internal suspend fun produce(scope: ProducerScope<RealtimeEvent>) {
        val message = repository.executeLocalSlashCommand(
            session,
            activeModel,
            command,
            commandParentId,
            { card ->
                ThinkingCardUpdateSender(scope).send(card)
            },
        )
        // These run only after the command has returned, so they follow any card updates the
        // callback already sent, and each send suspends while the channel has no room.
        localCommandCompletionEvents(sessionId, message).forEach { event -> scope.send(event) }
    }
}
