/*
 * Renders the chat composer inside an AnimatedVisibilityScope as a column of up to three parts: a
 * strip of pending image thumbnails, a small draft-statistics pill, and a rounded bar holding a
 * panel toggle, a multi-line text field and one action button. All editable state lives in
 * MutableState holders passed in by the caller. The composable reads and writes them through
 * property delegates, so every change lands in the caller's holders. Typing closes an expanded
 * panel and drops a selected plot choice once the text stops matching that choice's title. The
 * action button is derived from the sending flag and the draft contents. Sending takes a snapshot
 * of the draft, resets all draft state, and then hands the snapshot to onSend.
 */
package com.selvoria.app.ui.screens.chat

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.selvoria.app.R
import com.selvoria.app.data.model.ReasoningEffort

/**
 * 主输入区：待发送图片、字数提示与输入行。
 */
@Composable
internal fun AnimatedVisibilityScope.ModernChatComposerAnimatedContent(
    sessionId: String,
    pendingImageAttachmentsState: MutableState<List<Map<String, Any>>>,
    plotChoices: List<PlotChoice>,
    plotChoicesLoading: Boolean,
    inputState: MutableState<String>,
    charCount: Int,
    tokenEstimate: Int,
    togglePanel: () -> Unit,
    sending: Boolean,
    onStop: () -> Unit,
    keyboard: SoftwareKeyboardController?,
    onSend: (String, String?, List<Map<String, Any>>, ReasoningEffort) -> Unit,
    reasoningEffortState: MutableState<ReasoningEffort>,
    requestMicPermission: ManagedActivityResultLauncher<String, Boolean>,
    panelExpandedState: MutableState<Boolean>,
    closePanel: () -> Unit,
    pendingPlotChoiceIdState: MutableState<String?>,
    inputExpandedState: MutableState<Boolean>,
) {
    // These delegates read and write the caller's holders, so assigning input or
    // pendingImageAttachments here updates them directly. reasoningEffort and panelExpanded are
    // read-only views because this composable never sets them.
    var pendingImageAttachments by pendingImageAttachmentsState
    var input by inputState
    val reasoningEffort by reasoningEffortState
    val panelExpanded by panelExpandedState
    var pendingPlotChoiceId by pendingPlotChoiceIdState
    var inputExpanded by inputExpandedState

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // One shape is shared by shadow, clip, background and border, so all four follow the same
        // 30dp outline.
        val composerShape = RoundedCornerShape(30.dp)
        // The background runs diagonally from translucent surface, through surfaceVariant at the
        // 52% stop, to a faint primary tint. Every colour comes from the theme colour scheme, so
        // the bar follows whatever scheme is active.
        val composerBg = Brush.linearGradient(
            0f to MaterialTheme.colorScheme.surface.copy(alpha = 0.78f),
            0.52f to MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.58f),
            1f to MaterialTheme.colorScheme.primary.copy(alpha = 0.13f),
        )
        val composerBorder = Brush.verticalGradient(
            listOf(
                Color.White.copy(alpha = 0.50f),
                MaterialTheme.colorScheme.primary.copy(alpha = 0.18f),
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f),
            ),
        )

        // The strip is composed only while at least one attachment is waiting. Removal matches by
        // identity (===) rather than equality, so if two maps have equal contents, only the tapped
        // instance is dropped.
        if (pendingImageAttachments.isNotEmpty()) {
            PendingImageAttachments(
                sessionId = sessionId,
                attachments = pendingImageAttachments,
                onRemove = { target ->
                    pendingImageAttachments = pendingImageAttachments.filterNot { it === target }
                },
            )
        }

        // The pill appears only for a non-blank draft while no plot choices are shown or loading.
        // A draft of only spaces, or any visible choice list, hides it.
        if (input.isNotBlank() && plotChoices.isEmpty() && !plotChoicesLoading) {
            Surface(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(start = 0.dp, top = 4.dp, end = 20.dp, bottom = 0.dp),
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                content = {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // charCount comes from the caller. When it is zero, only the Text is
                        // skipped, so the Surface still draws as an empty padded capsule.
                        if (charCount > 0) {
                            Text(
                                stringResource(R.string.chat_draft_stats, charCount, tokenEstimate),
                                style = MaterialTheme.typography.labelSmall,
                                color = Color.White,
                            )
                        }
                    }
                },
            )
        }

        // Main composer bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .shadow(
                    elevation = 12.dp, shape = composerShape, clip = false,
                    ambientColor = Color.Black.copy(alpha = 0.06f),
                    spotColor = Color.Black.copy(alpha = 0.09f),
                )
                .clip(composerShape)
                .background(brush = composerBg, shape = composerShape)
                .border(width = 1.dp, brush = composerBorder, shape = composerShape),
        ) {
            // Row layout: the toggle and action buttons are fixed at 44dp each, and the text field
            // takes all remaining width through weight(1f).
            Row(
                modifier = Modifier
                    .padding(6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // ── Panel toggle ──
                val panelBtnBg by animateColorAsState(
                    if (panelExpanded) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
                    else MaterialTheme.colorScheme.surface.copy(alpha = 0.55f),
                    label = "panel_btn_bg",
                )

                // ── + 号 ──
                val panelBtnTint by animateColorAsState(
                    if (panelExpanded) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    label = "panel_btn_tint",
                )
                // Clicking only calls togglePanel; the caller decides the new panelExpanded value.
                // The icon then swaps between Add and KeyboardArrowDown with a fade plus a scale
                // from 0.6.
                IconButton(
                    onClick = togglePanel,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(panelBtnBg),
                    content = {
                        AnimatedContent(
                            modifier = Modifier.zIndex(999f),
                            targetState = panelExpanded,
                            transitionSpec = {
                                (fadeIn(tween(150)) +
                                        scaleIn(initialScale = 0.6f, animationSpec = tween(200))) togetherWith
                                        (fadeOut(tween(130)) + scaleOut(targetScale = 0.6f, animationSpec = tween(150)))
                            },
                            label = "panel_icon",
                            content = { isExp ->
                                Icon(
                                    if (isExp) Icons.Rounded.KeyboardArrowDown else Icons.Rounded.Add,
                                    contentDescription = if (isExp) "收起面板" else "展开面板",
                                    modifier = Modifier.size(24.dp),
                                    tint = panelBtnTint,
                                )
                            },
                        )
                    },
                )

                // ── Text field ──
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp, max = 128.dp)
                        .clip(RoundedCornerShape(22.dp)),
                    contentAlignment = Alignment.TopStart,
                    content = {
                        BasicTextField(
                            value = input,
                            onValueChange = {
                                if (panelExpanded) closePanel()
                                input = it
                                if (pendingPlotChoiceId != null) {
                                    // The pending plot choice survives only while the text exactly
                                    // equals that choice's title. For example, appending a space
                                    // to the title clears it. If the id is no longer in
                                    // plotChoices, choice is null; a String never equals null, so
                                    // the id is cleared on any edit.
                                    val choice = plotChoices.find { c -> c.id == pendingPlotChoiceId }
                                    if (it != choice?.title) pendingPlotChoiceId = null
                                }
                            },
                            enabled = !sending,
                            textStyle = MaterialTheme.typography.bodyLarge.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                            ),
                            singleLine = false,
                            maxLines = 5,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            decorationBox = { innerTextField ->
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                ) {
                                    Box(
                                        Modifier.weight(1f),
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        // The placeholder checks isEmpty rather than isBlank, so a
                                        // draft of spaces hides it. While sending, the field is
                                        // disabled and the placeholder shows the generating status
                                        // instead.
                                        if (input.isEmpty()) {
                                            Text(
                                                stringResource(if (sending) R.string.chat_status_generating else R.string.chat_input_placeholder),
                                                style = MaterialTheme.typography.bodyLarge,
                                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.65f),
                                            )
                                        }
                                        // The inner field is placed after the placeholder in the
                                        // same TopStart box, so typed text and placeholder share
                                        // one origin and the field draws on top.
                                        innerTextField()
                                    }
                                }
                            },
                        )
                    },
                )

                // ── Action (VOICE / SEND / STOP) ──
                val action = when {
                    // STOP takes priority over everything else. While a reply is being sent, the
                    // button stops it even if the draft already holds new text.
                    sending -> ModernComposerAction.STOP
                    // VOICE requires both a blank draft and no images. A draft of "  " with one
                    // image resolves to SEND, and the whitespace message is passed on unchanged.
                    input.isBlank() && pendingImageAttachments.isEmpty() -> ModernComposerAction.VOICE
                    else -> ModernComposerAction.SEND
                }
                // The two ends of the button gradient animate separately over 180ms. VOICE and
                // STOP use the same colour at both ends, giving a flat fill; only SEND fades from
                // primary to primary at 72% alpha.
                val actionStart by animateColorAsState(
                    targetValue = when (action) {
                        ModernComposerAction.VOICE -> MaterialTheme.colorScheme.surface.copy(alpha = 0.55f)
                        ModernComposerAction.SEND -> MaterialTheme.colorScheme.primary
                        ModernComposerAction.STOP -> Color(0xFFFF6B6B)
                    },
                    animationSpec = tween(180),
                    label = "composer_action_start",
                )
                val actionEnd by animateColorAsState(
                    targetValue = when (action) {
                        ModernComposerAction.VOICE -> MaterialTheme.colorScheme.surface.copy(alpha = 0.55f)
                        ModernComposerAction.SEND -> MaterialTheme.colorScheme.primary.copy(alpha = 0.72f)
                        ModernComposerAction.STOP -> Color(0xFFFF6B6B)
                    },
                    animationSpec = tween(180),
                    label = "composer_action_end",
                )

                // The click lambda is rebuilt whenever the action, a callback or a state holder in
                // this key list changes. The draft values are read through the delegates at click
                // time, not captured, so each click sees the current text and attachments without
                // rekeying.
                val onAction = remember(
                    action,
                    onStop,
                    inputState,
                    pendingImageAttachmentsState,
                    keyboard,
                    onSend,
                    reasoningEffortState,
                    requestMicPermission,
                ) {
                    {
                        when (action) {
                            ModernComposerAction.STOP -> onStop()
                            ModernComposerAction.SEND -> {
                                // The draft is captured before the holders are reset, so onSend
                                // still receives the message, choice id and attachments after the
                                // UI has already cleared.
                                val message = input
                                val choiceId = pendingPlotChoiceId
                                val attachments = pendingImageAttachments
                                input = ""
                                inputExpanded = false
                                pendingPlotChoiceId = null
                                pendingImageAttachments = emptyList()
                                // By the time onSend runs, the panel is closed and the keyboard
                                // hidden, so the send callback sees an already-reset composer.
                                closePanel()
                                keyboard?.hide()
                                // reasoningEffort is read from its holder at click time, so the
                                // effort selected at that moment goes out with the message.
                                onSend(message, choiceId, attachments, reasoningEffort)
                            }

                            ModernComposerAction.VOICE -> {
                                // VOICE only launches the RECORD_AUDIO permission request. What
                                // happens after the user answers is decided by the result callback
                                // registered with the caller's launcher.
                                requestMicPermission.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }
                    }
                }
                // The circle clip comes before the background, so the animated gradient fills only
                // the round button area.
                IconButton(
                    onClick = onAction,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(listOf(actionStart, actionEnd)),
                        ),
                    content = {
                        AnimatedContent(
                            targetState = action,
                            transitionSpec = {
                                (fadeIn(tween(170)) + scaleIn(initialScale = 0.82f, animationSpec = tween(190))) togetherWith
                                        (fadeOut(tween(120)) + scaleOut(targetScale = 0.82f, animationSpec = tween(120)))
                            },
                            label = "composer_action",
                            // The icon for each action is a shared singleton lambda.
                            content = { currentAction -> ModernChatScreenSlots.composerActionIcon(currentAction) },
                        )
                    },
                )
            }
        }

    }
}
