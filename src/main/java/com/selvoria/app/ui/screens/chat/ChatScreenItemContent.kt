/*
 * Renders one chat list row from an index: it looks up the message in items, optionally draws a
 * date chip, then draws either the streaming placeholder or a full MessageBubble, and for user
 * messages with thinking cards a ProgressCard for each. State holders are read during composition,
 * so a change in any of them recomposes the row. Mutable holders and the expansion map are handed
 * to small callback objects that write back into them. Each callback is wrapped in remember, keyed
 * on the values it captures, so it is rebuilt only when those values change.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.isLocalCommandMessage
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.ThinkingStep

/**
 * An instance is itself the composable item content, taking a LazyItemScope and an index;
 * everything it needs is captured at construction, with screen-level state passed as State or
 * MutableState so reads stay observable.
 */
internal class ChatScreenItemContent(
    private val items: List<Message>,
    private val viewModel: ChatViewModel,
    private val sessionId: String,
    private val selectionMode: State<Boolean>,
    private val messageActionTarget: MutableState<Message?>,
    private val onOpenChat: (String) -> Unit,
    private val messages: State<List<Message>>,
    private val session: State<Session?>,
    private val groupCharacters: State<List<GroupCharacter>>,
    private val ttsStates: State<Map<String, MessageTtsUiState>>,
    private val deletingMessage: MutableState<Message?>,
    private val selectedIds: State<Set<String>>,
    private val progressCardExpansionOverrides: SnapshotStateMap<String, Boolean>,
    private val latestBrowserProgressCardId: String?,
    private val stepDetailTarget: MutableState<ThinkingStep?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val message = items[index]
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Show a date chip whenever the day changes from the previous message
                val dayKey = dayKey(message.timestamp)
                // The previous day is read from the same items list as the row; at index 0 prevMsg
                // is null and a chip shows whenever dayKey is non-null.
                val prevMsg = items.getOrNull(index - 1)
                // dayKey can return null; a null key for the current message suppresses the chip
                // entirely.
                val prevDay = prevMsg?.let { dayKey(it.timestamp) }
                // Two messages from the same day give equal keys, so only the first of them in the
                // list gets a chip.
                if (dayKey != null && dayKey != prevDay) {
                    DateSeparatorChip(dayLabel(dayKey))
                    Spacer(Modifier.height(2.dp))
                }
                // Placeholder entry for the reply that is still streaming in
                if (message.id == STREAMING_MESSAGE_ID) {
                    // The visible text comes from the view model's preview flows rather than only
                    // from the item, which lets the bubble update while the reply arrives.
                    StreamingAssistantBubble(
                        item = message,
                        contentPreviewFlow = viewModel.streamingContentPreview,
                        reasoningPreviewFlow = viewModel.streamingReasoningPreview,
                        assistantPortraitUrl = session.value?.portraitUrl,
                        showTts = session.value?.sessionMode != "agent" && ServiceContainer.prefs.isFeatureEnabled("tts"),
                        isAgentMode = session.value?.sessionMode == "agent",
                        fallbackIcon = when (session.value?.sessionMode) {
                            "group" -> Icons.Outlined.Group
                            else -> Icons.Outlined.SmartToy
                        },
                        sessionId = sessionId
                    )
                } else {
                    // The group check ignores case, and a null sessionMode gives false here, so
                    // such a session falls back to an empty identity.
                    val groupIdentity = if (session.value?.sessionMode.equals("group", ignoreCase = true)) {
                        resolveGroupMessageIdentity(message, groupCharacters.value)
                    } else {
                        GroupMessageIdentity()
                    }
                    // A message without an id never gets TTS state.
                    val ttsState = message.id?.let { ttsStates.value[it] }
                    // A group character's portrait wins; the session portrait is used only when
                    // the identity has none.
                    val portraitUrl = groupIdentity.portraitUrl
                        ?: session.value?.portraitUrl
                    MessageBubble(
                        item = message,
                        ttsState = ttsState,
                        assistantPortraitUrl = portraitUrl,
                        assistantName = groupIdentity.name,
                        showTts = session.value?.sessionMode != "agent" && ServiceContainer.prefs.isFeatureEnabled("tts"),
                        isAgentMode = session.value?.sessionMode == "agent",
                        // Tap: toggle in selection mode, otherwise open the message actions.
                        onClick = remember(selectionMode, message, viewModel, messageActionTarget) {
                            // Receives the selection state holder itself, not its value, so a
                            // click sees the current mode at the moment it happens.
                            ChatScreenMessageClickAction(message, viewModel, selectionMode, messageActionTarget)
                        },
                        onRetry = remember(viewModel) {
                            // Keyed only on viewModel, so one retry callback is shared whatever
                            // the message is.
                            ChatScreenRegenerateAction(viewModel)
                        },
                        onSwitchToSession = remember(
                            viewModel,
                            message,
                            onOpenChat
                        ) { ForkFromMessageAction(message, viewModel, onOpenChat) },
                        copyText = remember(message) {
                            DisplayContentProvider(message)
                        },
                        onDeleteCommand = if (ServiceContainer.prefs.isLocalMode && isLocalCommandMessage(message)) remember(message) {
                            // Deletion is only offered in local mode for local command messages;
                            // otherwise onDeleteCommand is null. The callback records the message
                            // in deletingMessage.
                            DeleteMessageAction(message, deletingMessage)
                        } else null,
                        selectionMode = selectionMode.value,
                        isSelected = message.id != null && message.id in selectedIds.value,
                        onSelect = remember(message, viewModel) {
                            // Keyed on message and viewModel, so the toggle targets this row's
                            // message even when the list shifts.
                            ToggleSelectionAction(message, viewModel)
                        },
                        fallbackIcon = if (session.value?.sessionMode == "group") Icons.Outlined.Group else Icons.Outlined.SmartToy,
                        onTts = remember(viewModel, message) { RegenerateTtsAction(viewModel, message) },
                    )
                }

                // Thinking cards are drawn only under user messages, and nothing is drawn for a
                // null or empty list.
                if (message.isUser && !message.thinkingCards.isNullOrEmpty()) {
                    // Separates the bubble from the first progress card.
                    Spacer(Modifier.height(6.dp))
                    message.thinkingCards.forEach { thinkingCard ->
                        key(thinkingCard.id) {
                            // Expansion is derived from the card's id, its isAgent flag and the
                            // overrides map; reads from the SnapshotStateMap are observed, so a
                            // stored toggle recomposes the card.
                            ProgressCard(
                                card = thinkingCard,
                                msgId = message.id,
                                expanded = resolveProgressCardExpanded(
                                    thinkingCard.id,
                                    thinkingCard.isAgent,
                                    progressCardExpansionOverrides
                                ),
                                isLatestBrowserStage = thinkingCard.id == latestBrowserProgressCardId,
                                onToggle = remember(progressCardExpansionOverrides, thinkingCard) {
                                    // Writes into the same overrides map that
                                    // resolveProgressCardExpanded reads, which is how a tap
                                    // changes the expanded state.
                                    ExpansionToggleCallback(
                                        progressCardExpansionOverrides,
                                        thinkingCard
                                    )
                                },
                                onStepClick = remember {
                                    // Remembered with no keys, so each card keeps the callback
                                    // from its first composition, bound to the stepDetailTarget
                                    // captured then.
                                    StepDetailCallback(stepDetailTarget)
                                }
                            )
                        }
                    }
                }
            }
    }
}
