/*
 * Renders the character-binding block of a session detail screen. It shows read-only lines for the
 * bound character, sender, scenario and any group members, then a full-width button that opens the
 * bind dialog by setting the shared flag to true. Any missing value is shown as a dash.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.ui.components.SectionHeader

@Composable
fun ColumnScope.SessionDetailCharacterBindingSection(
    characterBindingTitle: String,
    characterIdLabel: String,
    session: Session,
    characterNameLabelText: String,
    senderNameLabel: String,
    scenarioLabel: String,
    characterDetail: State<CharacterPreset?>,
    groupCharactersLabel: String,
    showBindCharacterDialog: MutableState<Boolean>,
    changeCharacterLabel: String
) {
    SectionHeader(title = characterBindingTitle)
    Spacer(Modifier.height(8.dp))
    DetailLine(characterIdLabel, session.characterId ?: "—")
    // The session's own name is used first, the loaded preset's name only when that is null, and a
    // dash when both are null.
    DetailLine(
        characterNameLabelText,
        session.characterName ?: characterDetail.value?.name ?: "—"
    )
    DetailLine(senderNameLabel, session.senderName ?: "—")
    DetailLine(
        scenarioLabel,
        session.scenario?.take(60) ?: "—"
    )
    // An empty list becomes null, so the group line is hidden both when the list is absent and
    // when it holds no ids.
    val charIds = session.characterIds?.takeIf { it.isNotEmpty() }
    if (charIds != null) {
        DetailLine(groupCharactersLabel, charIds.joinToString(", "))
    }
    Spacer(Modifier.height(12.dp))
    val onToggleDialog = remember { { showBindCharacterDialog.value = true } }
    OutlinedButton(
        onClick = onToggleDialog,
        modifier = Modifier.fillMaxWidth()
    ) {
        SessionDetailChangeCharacterContent(changeCharacterLabel = changeCharacterLabel)
    }
}
