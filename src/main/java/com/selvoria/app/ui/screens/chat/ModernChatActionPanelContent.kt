package com.selvoria.app.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.ReasoningEffort

/**
 * Plain values such as messageCount, sending and plotMode are captured when the instance is built,
 * so they change only with a new instance. MutableState fields are read live on every invoke.
 */
internal class ModernChatActionPanelContent(
    private val messageCount: Int, private val charCount: Int, private val tokenEstimate: Int,
    private val sending: Boolean, private val plotMode: Boolean, private val plotRealTimeSync: Boolean,
    private val reasoningEffort: MutableState<ReasoningEffort>, private val sessionId: String,
    private val onCompress: () -> Unit,
    private val pickFile: ManagedActivityResultLauncher<String, Uri?>,
    private val onOpenWorkspace: () -> Unit, private val onJumpToLatest: () -> Unit,
    private val onTogglePlotMode: () -> Unit, private val onTogglePlotRealTimeSync: () -> Unit,
    private val usedTokens: MutableState<Long>, private val maxTokens: MutableState<Int?>, private val fileBusy: MutableState<Boolean>,
    private val filePickMode: MutableState<String>, private val showSearch: MutableState<Boolean>,
    private val showFavorites: MutableState<Boolean>, private val showMyMessages: MutableState<Boolean>,
    private val showClearConfirm: MutableState<Boolean>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
            // An effort change is written to the local state first, then stored per sessionId
            // through ServiceContainer.prefs. filePickMode is assigned before launch because the
            // picker result arrives later and depends on it.
            ModernChatActionPanel(
                messageCount = messageCount,
                charCount = charCount,
                tokenEstimate = tokenEstimate,
                usedTokens = usedTokens.value,
                maxTokens = maxTokens.value,
                isSending = sending,
                fileBusy = fileBusy.value,
                plotMode = plotMode,
                plotRealTimeSync = plotRealTimeSync,
                reasoningEffort = reasoningEffort.value,
                onReasoningEffortChange = {
                    reasoningEffort.value = it
                    ServiceContainer.prefs.setSessionReasoningEffort(sessionId, it)
                },
                onCompress = onCompress,
                onAttachment = { filePickMode.value = "send"; pickFile.launch("*/*") },
                onOpenWorkspace = onOpenWorkspace,
                onSearch = { showSearch.value = true },
                onOpenFavorites = { showFavorites.value = true },
                onJumpToLatest = onJumpToLatest,
                onOpenMyMessages = { showMyMessages.value = true },
                onUpload = { filePickMode.value = "upload"; pickFile.launch("*/*") },
                onTogglePlotMode = onTogglePlotMode,
                onTogglePlotRealTimeSync = onTogglePlotRealTimeSync,
                onClear = { showClearConfirm.value = true },
            )
    }
}
