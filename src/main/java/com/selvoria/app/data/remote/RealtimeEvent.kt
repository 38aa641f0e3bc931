/*
 * Defines the closed set of reply-stream events, so a when over RealtimeEvent needs no else
 * branch. Data classes compare by their fields, and the start event, which has no fields, is a
 * single object. The @SerializedName names match the backend's snake_case keys, which lets
 * RealtimeSocket.parse build several variants directly with Gson.
 */
package com.selvoria.app.data.remote

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.selvoria.app.data.model.ThinkingCard

/**
 * An event of a reply stream: the local pipeline and the model client emit them, the remote
 * backend sends them over its socket, and the chat screen consumes them. Events that the agent
 * view also shows carry `isAgent`, which forwarders change with `copy`.
 */
sealed class RealtimeEvent {
    data object StreamStart : RealtimeEvent()

    /**
     * One piece of reply text. The socket sets an empty string when the message has no usable
     * chunk key.
     */
    data class StreamChunk(val chunk: String) : RealtimeEvent()

    /**
     * Like StreamChunk, but it carries the model's reasoning text rather than the reply.
     */
    data class ReasoningChunk(val chunk: String) : RealtimeEvent()

    /** Token use of one model call; [modelDisplayName] and [model] are null when unknown. */
    data class Usage(
        @SerializedName("model_display_name") val modelDisplayName: String? = null,
        val model: String? = null,
        @SerializedName("input_tokens") val inputTokens: Int = 0,
        @SerializedName("output_tokens") val outputTokens: Int = 0,
    ) : RealtimeEvent()

    /**
     * Ends the stream for sessionId. Gson fills it from the message's session_id key.
     */
    data class StreamEnd(
        @SerializedName("session_id") val sessionId: String,
        @SerializedName("is_agent") val isAgent: Boolean = false,
    ) : RealtimeEvent()

    data class NewMessage(@SerializedName("is_agent") val isAgent: Boolean = false) : RealtimeEvent()

    data class AiResponse(@SerializedName("is_agent") val isAgent: Boolean = false) : RealtimeEvent()

    /** A reply that a message filter rule caught. */
    data class Filtered(@SerializedName("is_agent") val isAgent: Boolean = false) : RealtimeEvent()

    /**
     * Gson reads message and is_agent from the same JSON object that holds the type key.
     */
    data class Error(
        val message: String,
        @SerializedName("is_agent") val isAgent: Boolean = false,
    ) : RealtimeEvent()

    /** The visible part of a reply is done; post-processing may still follow. */
    data class ForegroundComplete(@SerializedName("session_id") val sessionId: String) : RealtimeEvent()

    /**
     * The socket builds this from session_id and name, which become empty strings when absent.
     */
    data class SessionRenamed(
        @SerializedName("session_id") val sessionId: String,
        val name: String,
    ) : RealtimeEvent()

    /** The replies of a turn after post-processing (one per speaker in a group chat). */
    data class ReplyPostProcessed(
        @SerializedName("session_id") val sessionId: String,
        val replies: List<String>,
    ) : RealtimeEvent()

    /**
     * The socket parses this and the two events below from a nested object (card, notification or
     * request), not from top-level fields.
     */
    data class ThinkingCardUpdate(val card: ThinkingCard) : RealtimeEvent()

    /** Plot choices offered for the next turn, as the JSON the backend or the local generator gives. */
    data class PlotChoices(val choices: JsonElement) : RealtimeEvent()

    data class HookNotificationEvent(val notification: HookNotification) : RealtimeEvent()

    data class ExecConfirmationRequired(val request: ExecConfirmationRequest) : RealtimeEvent()
}
