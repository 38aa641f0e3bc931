/*
 * Builds the session detail page around a SessionDetailViewModel. The view model loads the
 * session, and its state objects flow into SessionDetailTopBar and SessionDetailContent along with
 * the resolved strings. Three pieces of screen-local state live here: the delete confirmation
 * flag, the character picker flag and the prompt stack block being inspected. The dialogs at the
 * end of the function read these and reset them, and actions inside the dialogs go back to the
 * view model through delete, bindCharacter and togglePromptKey.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource as str
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.ui.screens.extensions.ConfirmDeleteDialog

/**
 * 会话详情页：顶栏（导出、保存后返回、删除）与 [SessionDetailContent] 的各区块；文字在这里从资源取好交下去。
 * 换角色、提示词栈的一块与删除确认的对话框也在这里。
 */
@Composable
fun SessionDetailScreen(sessionId: String, onBack: () -> Unit) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so it outlives
    // recompositions of this screen.
    val vm: SessionDetailViewModel = viewModel()
    // Runs when the screen enters composition and again whenever sessionId changes, not on every
    // recomposition.
    LaunchedEffect(sessionId) { vm.load(sessionId) }
    // Passed to the top bar. The confirmation dialog below shows while this is true.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Passed to the content. The character picker below shows while this is true and closes itself
    // by setting it back to false.
    val showBindCharacterDialog = remember { mutableStateOf(false) }
    // Passed to the content. The detail dialog below shows while this holds an item, and closing
    // the dialog sets it back to null.
    val selectedPromptStackItem = remember { mutableStateOf<PromptStackItem?>(null) }
    // 拒绝通知权限也不改开关：系统只是不显示通知。
    val notifPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // SessionDetailTopBar is called with its arguments, and the value it returns is invoked at
    // once inside the topBar slot. The content below gets the Scaffold padding, the clipboard and
    // URI handler from composition locals, and the notification permission launcher. Only loading
    // and error are collected here into State; the other view model values are passed as they are.
    Scaffold(topBar = {
        SessionDetailTopBar(
            str(R.string.sessions_detail_title), onBack, str(R.string.common_back), vm, str(R.string.sessions_detail_export),
            str(R.string.common_save), showDeleteDialog, str(R.string.common_delete),
        )()
    }) { padding ->
        SessionDetailContent(
            padding = padding, loading = vm.loading.collectAsState(), sessionState = vm.session,
            portraitDesc = str(R.string.sessions_detail_portrait),
            characterColonFmt = str(R.string.sessions_detail_character_colon),
            pinnedBadge = str(R.string.sessions_detail_pinned_badge),
            favoriteBadge = str(R.string.sessions_detail_favorite_badge),
            archivedBadgeText = str(R.string.sessions_detail_archived_badge),
            readonlyBadge = str(R.string.sessions_detail_readonly_badge),
            messageCountFmt = str(R.string.sessions_detail_message_count), updatedFmt = str(R.string.sessions_detail_updated),
            basicInfoTitle = str(R.string.sessions_detail_basic_info), model = vm, name = vm.name,
            sessionNameLabel = str(R.string.sessions_detail_name), tagsText = vm.tagsText,
            tagsLabel = str(R.string.sessions_detail_tags), pinnedLabel = str(R.string.sessions_detail_pinned),
            pinLabel = str(R.string.sessions_detail_pin), pinned = vm.pinned,
            favoritedLabel = str(R.string.sessions_detail_favorited), favoriteLabel = str(R.string.sessions_detail_favorite),
            favorite = vm.favorite, systemPromptTitle = str(R.string.sessions_detail_system_prompt),
            clipboard = LocalClipboardManager.current, systemPrompt = vm.systemPrompt, copyDesc = str(R.string.common_copy),
            composedSystemPrompt = vm.composedSystemPrompt,
            runtimeSystemPromptTitle = str(R.string.sessions_detail_runtime_system_prompt),
            runtimePromptDesc = str(R.string.sessions_detail_runtime_prompt_desc),
            customPromptsTitle = str(R.string.sessions_detail_custom_prompts),
            noCustomPromptsHint = str(R.string.sessions_detail_no_custom_prompts), addDesc = str(R.string.common_add),
            savePromptsDesc = str(R.string.sessions_detail_save_prompts), customPrompts = vm.customPrompts,
            promptStackDebug = vm.promptStackDebug, promptStackTitle = str(R.string.sessions_detail_prompt_stack),
            promptStackDesc = str(R.string.sessions_detail_prompt_stack_desc),
            disabledPromptsCountFmt = str(R.string.sessions_detail_disabled_prompts_count),
            disabledPromptKeys = vm.disabledPromptKeys, selectedPromptStackItem = selectedPromptStackItem,
            characterBindingTitle = str(R.string.sessions_detail_character_binding),
            characterIdLabel = str(R.string.sessions_detail_character_id),
            characterNameLabelText = str(R.string.sessions_detail_character_name_label),
            senderNameLabel = str(R.string.sessions_detail_sender_name), scenarioLabel = str(R.string.sessions_detail_scenario),
            characterDetail = vm.characterDetail, groupCharactersLabel = str(R.string.sessions_detail_group_characters),
            showBindCharacterDialog = showBindCharacterDialog,
            changeCharacterLabel = str(R.string.sessions_detail_change_character),
            userPersonaLabel = str(R.string.sessions_detail_user_persona),
            userPersonaUnset = str(R.string.sessions_detail_user_persona_unset),
            userPersonaSetFmt = str(R.string.sessions_detail_user_persona_set), userPersona = vm.userPersona,
            runtimeStateTitle = str(R.string.sessions_detail_runtime_state), moodLabel = str(R.string.sessions_detail_mood),
            intensityLabel = str(R.string.sessions_detail_intensity), energyLabel = str(R.string.sessions_detail_energy),
            affectionLabel = str(R.string.sessions_detail_affection), trustLabel = str(R.string.sessions_detail_trust),
            familiarityLabel = str(R.string.sessions_detail_familiarity),
            dependencyLabel = str(R.string.sessions_detail_dependency), securityLabel = str(R.string.sessions_detail_security),
            jealousyLabel = str(R.string.sessions_detail_jealousy),
            surfaceEmotionLabel = str(R.string.sessions_detail_surface_emotion),
            innerEmotionLabel = str(R.string.sessions_detail_inner_emotion),
            advancedTitle = str(R.string.sessions_detail_advanced), plotModeOnLabel = str(R.string.sessions_detail_plot_mode_on),
            plotModeOffLabel = str(R.string.sessions_detail_plot_mode_off), plotMode = vm.plotMode,
            realtimeSyncOnLabel = str(R.string.sessions_detail_realtime_sync_on),
            realtimeSyncOffLabel = str(R.string.sessions_detail_realtime_sync_off), plotRealTimeSync = vm.plotRealTimeSync,
            autoStateIntervalLabel = str(R.string.sessions_detail_auto_state_interval),
            replyStyleLabel = str(R.string.sessions_detail_reply_style), plotChoiceStyle = vm.plotChoiceStyle,
            plotOutline = vm.plotOutline, autoStateInterval = vm.autoStateInterval,
            ttsProactiveTitle = str(R.string.sessions_detail_tts_proactive), ttsOnLabel = str(R.string.sessions_detail_tts_on),
            ttsOffLabel = str(R.string.sessions_detail_tts_off), ttsEnabled = vm.ttsEnabled,
            ttsModelLabel = str(R.string.sessions_detail_tts_model), voiceLabel = str(R.string.sessions_detail_voice),
            proactiveOnLabel = str(R.string.sessions_detail_proactive_on),
            proactiveOffLabel = str(R.string.sessions_detail_proactive_off), proactiveChatEnabled = vm.proactiveChatEnabled,
            proactiveIntervalLabel = str(R.string.sessions_detail_proactive_interval), ttsModelId = vm.ttsModelId, aiModels = vm.aiModels, ttsModelProviders = vm.ttsModelProviders,
            ttsVoice = vm.ttsVoice, proactiveChatInterval = vm.proactiveChatInterval,
            publicShareTitle = str(R.string.sessions_detail_public_share),
            publicLocalUnsupported = str(R.string.sessions_detail_public_local_unsupported),
            publicDesc = str(R.string.sessions_detail_public_desc), expiryLabel = str(R.string.sessions_detail_expiry),
            publishedText = str(R.string.sessions_detail_published), isPublic = vm.isPublic,
            shareExpiresDays = vm.shareExpiresDays, sharePassword = vm.sharePassword,
            passwordLabel = str(R.string.sessions_detail_password), shareMessageStart = vm.shareMessageStart,
            startMsgLabel = str(R.string.sessions_detail_start_msg), shareMessageEnd = vm.shareMessageEnd,
            endMsgLabel = str(R.string.sessions_detail_end_msg),
            agentNoCharacterLabel = str(R.string.sessions_detail_agent_no_character),
            characterShowLabel = str(R.string.sessions_detail_character_show),
            characterHideLabel = str(R.string.sessions_detail_character_hide), shareIncludeCharacter = vm.shareIncludeCharacter,
            userMsgShowLabel = str(R.string.sessions_detail_user_msg_show),
            userMsgHideLabel = str(R.string.sessions_detail_user_msg_hide),
            shareIncludeUserMessages = vm.shareIncludeUserMessages, isLoadingPublic = vm.isLoadingPublic,
            processingText = str(R.string.sessions_detail_processing), publishText = str(R.string.sessions_detail_publish),
            publicShareUrl = vm.publicShareUrl, linkCopiedToast = str(R.string.sessions_detail_link_copied),
            uriHandler = LocalUriHandler.current, copyLinkText = str(R.string.sessions_detail_copy_link),
            openLinkText = str(R.string.sessions_detail_open_link), unpublishText = str(R.string.sessions_detail_unpublish),
            readonlyViewText = str(R.string.sessions_detail_readonly_view),
            passwordRequiredText = str(R.string.sessions_detail_password_required),
            publicSharePasswordRequired = vm.publicSharePasswordRequired, publicShareExpiresAt = vm.publicShareExpiresAt,
            expiresAtFmt = str(R.string.sessions_detail_expires_at),
            notificationTitle = str(R.string.sessions_detail_notification),
            notificationSubtitle = str(R.string.sessions_detail_notification_subtitle),
            notificationOnLabel = str(R.string.sessions_detail_notification_on),
            notificationOffLabel = str(R.string.sessions_detail_notification_off), notificationEnabled = vm.notificationEnabled, notifPermissionLauncher = notifPermissionLauncher,
            notificationDesc = str(R.string.sessions_detail_notification_desc), metaTitle = str(R.string.sessions_detail_meta),
            sessionIdLabel = str(R.string.sessions_detail_session_id), userIdLabel = str(R.string.sessions_detail_user_id),
            createdAtLabel = str(R.string.sessions_detail_created_at), updatedAtLabel = str(R.string.sessions_detail_updated_at),
            publicLabel = str(R.string.sessions_detail_public_label), yesText = str(R.string.common_yes),
            noText = str(R.string.common_no), archivedLabel = str(R.string.sessions_detail_archived_label),
            readonlyLabel = str(R.string.sessions_detail_readonly_label),
            lastMessageLabel = str(R.string.sessions_detail_last_message), error = vm.error.collectAsState(),
            sessionId = sessionId,
        )
    }
    // Confirm hands onBack to vm.delete; dismissing only clears the flag.
    if (showDeleteDialog.value) {
        ConfirmDeleteDialog(str(R.string.sessions_detail_delete_title), str(R.string.sessions_detail_delete_confirm),
            { vm.delete(onBack) }, { showDeleteDialog.value = false })
    }
    // Lists the view model's characters. The one bound to the session is disabled and marked, and
    // clicking any other binds it and closes the picker.
    if (showBindCharacterDialog.value) {
        // One lambda serves as the dismiss action, the cancel button and the close after binding.
        val close = { showBindCharacterDialog.value = false }
        // The only dialog button is cancel; choosing a character happens through the list buttons.
        AlertDialog(
            onDismissRequest = close,
            title = { Text(str(R.string.sessions_detail_select_character)) },
            text = {
                Column {
                    // An empty list shows a hint instead of buttons.
                    if (vm.characters.value.isEmpty()) Text(str(R.string.sessions_detail_no_characters))
                    vm.characters.value.forEach { c ->
                        val bound = c.id == vm.session.value?.characterId
                        // Binding and closing happen in the same click. The bound character's
                        // button is disabled, so it cannot be chosen again.
                        TextButton(onClick = { vm.bindCharacter(c); close() }, Modifier.fillMaxWidth(), enabled = !bound) {
                            // A null name shows as empty text; for example, the bound character A
                            // reads "A · <bound label>".
                            Text(c.name.orEmpty() + if (bound) " · " + str(R.string.sessions_detail_bound_character) else "")
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = close) { Text(str(R.string.common_cancel)) } },
        )
    }
    // The detail dialog for a prompt stack block shows while a block is selected.
    selectedPromptStackItem.value?.let { item ->
        val disabled = item.key in vm.disabledPromptKeys.value
        // Dismissing and the close button both clear the selection; the dialog has no separate
        // confirm action.
        AlertDialog(
            onDismissRequest = { selectedPromptStackItem.value = null },
            title = { Text(str(R.string.sessions_detail_injection_detail_title)) },
            text = {
                Column {
                    // The block's key is listed under the scope label.
                    DetailLine(str(R.string.sessions_detail_scope), item.key)
                    DetailLine(str(R.string.sessions_detail_priority), item.priority.toString())
                    // A blank preview shows the empty-injection text instead.
                    DetailLine(str(R.string.sessions_detail_injection_content), item.preview.ifBlank { str(R.string.sessions_detail_injection_empty) })
                    // The chip is checked when the block is enabled, and its label names the
                    // current state. A tap toggles the key in the view model, and the dialog stays
                    // open.
                    ToggleChipRow(
                        str(if (disabled) R.string.sessions_detail_injection_disabled else R.string.sessions_detail_injection_enabled),
                        !disabled, { vm.togglePromptKey(item.key) },
                    )
                    // Fixed explanatory text under the toggle.
                    Text(str(R.string.sessions_detail_disable_injection_desc))
                }
            },
            confirmButton = { TextButton(onClick = { selectedPromptStackItem.value = null }) { Text(str(R.string.common_close)) } },
        )
    }
}
