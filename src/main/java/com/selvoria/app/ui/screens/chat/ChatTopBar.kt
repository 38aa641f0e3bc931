/*
 * Renders the chat screen's top area: either a selection bar with the selected count, an exit
 * button and bulk actions, or the normal bar with the session header, a back button and an
 * overflow menu. Which bar shows depends only on selectionMode, which the view model turns on when
 * a message is toggled and off on exit. The menu entries get the same flags that ChatScreen
 * watches for its dialogs, so picking an entry sets a flag and the dialog is composed by
 * ChatScreen rather than here.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import com.selvoria.app.ui.components.GlassDropdownMenu

/**
 * Switches between a selection-mode bar and the regular chat bar. All state arrives as State
 * holders read here, and dialogs open by setting the passed MutableState flags.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatTopBar(
    selectionMode: State<Boolean>,
    selectedIds: State<Set<String>>,
    viewModel: ChatViewModel,
    favTitleInput: MutableState<String>,
    showAddFavoritesDialog: MutableState<Boolean>,
    session: State<Session?>,
    sending: State<Boolean>,
    messages: State<List<Message>>,
    onBack: Function0<Unit>,
    menuExpanded: MutableState<Boolean>,
    onOpenSessionDetail: Function1<String, Unit>,
    onOpenStoryGraph: Function1<String, Unit>,
    showSandboxTerminal: MutableState<Boolean>,
    showRestoreArchiveDialog: MutableState<Boolean>,
    showArchiveViewer: MutableState<Boolean>,
    showClearConfirm: MutableState<Boolean>
) {
    // The Column stacks whichever bar is chosen above the divider, so both fill the Scaffold's
    // single topBar slot.
    Column {
        // Selection mode replaces the regular bar with its own title, navigation and actions
        if (selectionMode.value) {
            // Both bars use the background colour, so entering or leaving selection mode does not
            // change the bar's fill.
            TopAppBar(
                title = { SelectedCountTitle(selectedIds) },
                navigationIcon = { ExitSelectionButton(viewModel) },
                actions = { TopBarActions(viewModel, favTitleInput, showAddFavoritesDialog) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        } else {
            // Labels are resolved here, in composable scope, and handed to the title as plain
            // strings.
            val conversationLabel = stringResource(R.string.chat_conversation)
            // typingLabel is passed together with the sending and messages states, and the header
            // decides when to show it.
            val typingLabel = stringResource(R.string.chat_typing)
            TopAppBar(
                title = { ChatHeaderContent(session, conversationLabel, typingLabel, sending, messages)() },
                navigationIcon = { ChatBackButtonContent(onBack)() },
                actions = {
                    Box {
                        // The menu is driven solely by menuExpanded: the button sets it and
                        // dismissal clears it.
                        IconButton(onClick = { menuExpanded.value = true }) {
                            // The button shows only an icon, so contentDescription gives
                            // accessibility services a spoken label for it.
                            Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.chat_more))
                        }
                        GlassDropdownMenu(menuExpanded.value, { menuExpanded.value = false }) {
                            // The menu items also receive menuExpanded, which lets an item close
                            // the menu after acting.
                            with(ChatMenuContent(
                                session,
                                onOpenSessionDetail,
                                onOpenStoryGraph,
                                showSandboxTerminal,
                                menuExpanded,
                                showRestoreArchiveDialog,
                                showArchiveViewer,
                                showClearConfirm
                            )) { invoke() }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        }
        // This sits outside the if, so the divider shows under either bar.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f)
        )
    }
}
