/*
 * Renders the public-sharing section of a session detail screen as a Compose block inside a column
 * the caller provides. The view model owns all values: each one arrives here as a read-only State,
 * and every edit or click writes to a matching field or method on vm. The block shows exactly one
 * of three branches. In local mode it shows only a notice. If the session is not public, it shows
 * a publish form. If the session is public, it shows the link, copy and open actions, an unpublish
 * button and a one-line summary. Both the publish and unpublish buttons depend on isLoadingPublic,
 * so while it is true neither can be clicked again.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.Session
import com.selvoria.app.ui.components.SectionHeader
import com.selvoria.app.ui.theme.successGreen

/** 共享 + 公开摘要区块组合 */
internal class SessionDetailShareContent(
    private val publicShareTitle: String,
    private val publicLocalUnsupported: String,
    private val publicDesc: String,
    private val expiryLabel: String,
    private val vm: SessionDetailViewModel,
    private val publishedText: String,
    private val isPublicState: State<Boolean>,
    private val shareExpiresDaysState: State<Int>,
    private val sharePasswordState: State<String>,
    private val passwordLabel: String,
    private val shareMessageStartState: State<String>,
    private val startMsgLabel: String,
    private val shareMessageEndState: State<String>,
    private val endMsgLabel: String,
    private val session: Session,
    private val agentNoCharacterLabel: String,
    private val characterShowLabel: String,
    private val characterHideLabel: String,
    private val shareIncludeCharacterState: State<Boolean>,
    private val userMsgShowLabel: String,
    private val userMsgHideLabel: String,
    private val shareIncludeUserMessagesState: State<Boolean>,
    private val isLoadingPublicState: State<Boolean>,
    private val processingText: String,
    private val publishText: String,
    private val publicShareUrlState: State<String>,
    private val clipboard: ClipboardManager,
    private val linkCopiedToast: String,
    private val uriHandler: UriHandler,
    private val copyLinkText: String,
    private val openLinkText: String,
    private val unpublishText: String,
    private val readonlyViewText: String,
    private val passwordRequiredText: String,
    private val publicSharePasswordRequiredState: State<Boolean>,
    private val publicShareExpiresAtState: State<Double?>,
    private val expiresAtFmt: String,
) {

    // Calling the instance as content(scope) re-enters the caller's ColumnScope through
    // with(scope), so every child below is laid out in that column. Only the State objects are
    // read here; no state is stored in this class.
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Delegates read the current state value on every access, including inside click handlers
        val isPublic by isPublicState
        val shareExpiresDays by shareExpiresDaysState
        val sharePassword by sharePasswordState
        val shareMessageStart by shareMessageStartState
        val shareMessageEnd by shareMessageEndState
        val shareIncludeCharacter by shareIncludeCharacterState
        val shareIncludeUserMessages by shareIncludeUserMessagesState
        val isLoadingPublic by isLoadingPublicState
        val publicShareUrl by publicShareUrlState
        val publicSharePasswordRequired by publicSharePasswordRequiredState
        val publicShareExpiresAt by publicShareExpiresAtState

        with(scope) {
                SectionHeader(publicShareTitle)
                Spacer(Modifier.height(8.dp))

                // Local mode is checked before isPublic, so in local mode neither the publish form
                // nor the published controls ever appear, whatever isPublic holds.
                if (ServiceContainer.prefs.isLocalMode) {
                    Text(
                        text = publicLocalUnsupported,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (!isPublic) {
                    // This is the unpublished branch. It collects the share options (expiry,
                    // password, message range, visibility toggles) that vm.publishSessionAsPublic
                    // is expected to read from the view model when the button is pressed.
                    Text(
                        text = publicDesc,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(expiryLabel, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(4.dp))
                    // The selected number of days goes straight into vm.shareExpiresDays. The
                    // highlighted choice changes only when that state changes and this block
                    // recomposes.
                    ShareExpirySelector(
                        selectedDays = shareExpiresDays,
                        onSelect = { vm.shareExpiresDays.value = it },
                    )
                    Spacer(Modifier.height(8.dp))
                    // This is a controlled field. Its text always reflects vm.sharePassword, so if
                    // the view model were to ignore a write, the typed character would not appear.
                    OutlinedTextField(
                        value = sharePassword,
                        onValueChange = { vm.sharePassword.value = it },
                        label = { Text(passwordLabel) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Non-digits are dropped before storing, so typing or pasting "12a3"
                        // stores "123" and clearing the field stores an empty string. The values
                        // remain strings here. Char.isDigit also accepts non-ASCII decimal digits.
                        OutlinedTextField(
                            value = shareMessageStart,
                            onValueChange = { vm.shareMessageStart.value = it.filter { c -> c.isDigit() } },
                            label = { Text(startMsgLabel) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        // This uses the same digit-only filter as the start field. The two fields
                        // share the row equally through weight(1f).
                        OutlinedTextField(
                            value = shareMessageEnd,
                            onValueChange = { vm.shareMessageEnd.value = it.filter { c -> c.isDigit() } },
                            label = { Text(endMsgLabel) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Agent-mode sessions have no character to share. The label is fixed to
                        // agentNoCharacterLabel, the chip is forced to unchecked, and its toggle
                        // does nothing. For example, if vm.shareIncludeCharacter is true, an agent
                        // session still shows the chip unchecked and leaves the stored value
                        // unchanged.
                        val characterToggleLabel = if (session.sessionMode == "agent") {
                            agentNoCharacterLabel
                        } else {
                            if (shareIncludeCharacter) characterShowLabel else characterHideLabel
                        }
                        ToggleChipRow(
                            label = characterToggleLabel,
                            checked = shareIncludeCharacter && session.sessionMode != "agent",
                            onToggle = {
                                if (session.sessionMode != "agent") {
                                    // The flip uses the value delegated at click time, so rapid
                                    // taps alternate true/false rather than reusing a stale
                                    // captured value.
                                    vm.shareIncludeCharacter.value = !shareIncludeCharacter
                                }
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // Unlike the character toggle, this one has no mode restriction. Its label
                        // and checked state both follow shareIncludeUserMessages directly.
                        ToggleChipRow(
                            label = if (shareIncludeUserMessages) userMsgShowLabel else userMsgHideLabel,
                            checked = shareIncludeUserMessages,
                            onToggle = { vm.shareIncludeUserMessages.value = !shareIncludeUserMessages },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // The button is disabled while isLoadingPublic is true, so a second publish
                    // cannot be started from here until the flag clears. The label switches to
                    // processingText at the same time.
                    Button(
                        onClick = { vm.publishSessionAsPublic() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isLoadingPublic,
                    ) {
                        Text(if (isLoadingPublic) processingText else publishText)
                    }
                } else {
                    // This is the published branch. It shows the link held in publicShareUrl,
                    // which vm is expected to fill after publishing.
                    Text(
                        text = publishedText,
                        color = successGreen,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // SelectionContainer lets the user long-press and select the URL text by hand,
                    // in addition to the copy button.
                    SelectionContainer {
                        Text(
                            text = publicShareUrl,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = FontFamily.Monospace,
                            ),
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // This button puts the URL on the clipboard as an AnnotatedString and then
                        // asks vm to show a confirmation toast. It is disabled while the URL is
                        // blank, so an empty or whitespace-only string is never copied.
                        OutlinedButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(publicShareUrl))
                                vm.showToast(linkCopiedToast)
                            },
                            modifier = Modifier.weight(1f),
                            enabled = publicShareUrl.isNotBlank(),
                        ) {
                            Text(copyLinkText)
                        }
                        // This opens the URL through the platform UriHandler. The same blank-URL
                        // guard as the copy button keeps it from being handed an empty string.
                        OutlinedButton(
                            onClick = { uriHandler.openUri(publicShareUrl) },
                            modifier = Modifier.weight(1f),
                            enabled = publicShareUrl.isNotBlank(),
                        ) {
                            Text(openLinkText)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Unpublishing shares the isLoadingPublic guard and label swap with the
                    // publish button, so both actions are locked out together during loading.
                    OutlinedButton(
                        onClick = { vm.unpublishPublicSession() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isLoadingPublic,
                    ) {
                        Text(if (isLoadingPublic) processingText else unpublishText)
                    }
                    Spacer(Modifier.height(8.dp))
                    // The summary line is built from up to three parts joined by " · ". Example:
                    // with a password required and an expiry set, it reads readonlyViewText ·
                    // passwordRequiredText · the expiry text. With neither, it reads only
                    // readonlyViewText.
                    Text(
                        buildString {
                            append(readonlyViewText)
                            if (publicSharePasswordRequired) {
                                append(" · $passwordRequiredText")
                            }
                            // A null expiry omits the whole expiry segment, including its
                            // separator.
                            publicShareExpiresAt?.let {
                                // expiresAtFmt is used as a String.format pattern with one
                                // argument, the result of formatPublicExpiresAt. String.format
                                // here uses the default locale.
                                append(" · ${String.format(expiresAtFmt, formatPublicExpiresAt(it))}")
                            }
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
        }
    }
}
