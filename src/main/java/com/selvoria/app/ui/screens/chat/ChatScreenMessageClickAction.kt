/*
 * Handles a tap on a chat message. In selection mode it toggles the message's selection in the
 * view model; otherwise it records the message as the message action target.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvoria.app.data.model.Message

internal class ChatScreenMessageClickAction(
    private val msg: Message,
    private val viewModel: ChatViewModel,
    private val selectionModeState: State<Boolean>,
    private val messageActionTargetState: MutableState<Message?>,
) : () -> Unit {
    override fun invoke() {
                                                    if (isSelectionMode(selectionModeState)) {
                                                        // 选择状态下，点击切换选中
                                                        msg.id?.let { viewModel.toggleSelection(it) }
                                                    } else {
                                                        // A message with a null id is skipped above and
                                                        // can't be selected, but here any message becomes
                                                        // the target.
                                                        setMessageActionTarget(messageActionTargetState, msg)
                                                    }
    }
}
