/*
 * Gives the chat subcomponents one-line accessors for the State and MutableState holders that
 * ChatScreen remembers or collects. Getters only read value and setters only assign it, so a write
 * here recomposes every reader of that holder just as a direct assignment would. The read-only
 * accessors take State because they wrap view-model flows collected in ChatScreen, which only
 * ChatViewModel changes.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvoria.app.data.local.ChatInputLayoutMode
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session

// ChatScreen 的状态读写：各子组件经这些函数读写 ChatScreen 里 remember 的状态（即委托属性的 get/set）。

internal fun getSession(s: State<Session?>) = s.value
internal fun getMessages(s: State<List<Message>>) = s.value
internal fun isSending(s: State<Boolean>) = s.value
internal fun isSelectionMode(s: State<Boolean>) = s.value
internal fun getPlotChoices(s: State<List<PlotChoice>>) = s.value
internal fun isPlotChoicesLoading(s: State<Boolean>) = s.value
internal fun getInput(s: MutableState<String>) = s.value
internal fun setInput(s: MutableState<String>, v: String) { s.value = v }
internal fun getPendingPlotChoiceId(s: MutableState<String?>) = s.value
internal fun setPendingPlotChoiceId(s: MutableState<String?>, v: String?) { s.value = v }
internal fun getChatInputLayout(s: MutableState<ChatInputLayoutMode>) = s.value
internal fun setChatInputLayout(s: MutableState<ChatInputLayoutMode>, v: ChatInputLayoutMode) { s.value = v }
internal fun getPendingImageAttachments(s: MutableState<List<Map<String, Any>>>) = s.value
internal fun setPendingImageAttachments(s: MutableState<List<Map<String, Any>>>, v: List<Map<String, Any>>) { s.value = v }
internal fun isFileBusy(s: MutableState<Boolean>) = s.value
/**
 * The mode set here is read later by the picker's result callback in ChatScreen, so it has to be
 * set before the picker launches.
 */
internal fun setFilePickMode(s: MutableState<String>, v: String) { s.value = v }
internal fun setShowMyMessages(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowClearConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowFavoritesDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowSearchDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setMessageActionTarget(s: MutableState<Message?>, v: Message?) { s.value = v }
