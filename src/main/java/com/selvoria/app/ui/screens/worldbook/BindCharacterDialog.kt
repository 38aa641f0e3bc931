package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.model.CharacterPreset

/**
 * 选择这本书绑定的角色（或不绑定）。单选：本地表每本书只存一个角色。
 * [boundIds] 可能含角色名（见 WorldBook），按 id 或名称认出当前绑定。
 */
@Composable
internal fun BindCharacterDialog(
    characters: List<CharacterPreset>,
    boundIds: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit,
) {
    var selected by remember {
        mutableStateOf(characters.firstOrNull { it.id in boundIds || it.name in boundIds }?.id)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.worldbook_select_character)) },
        text = {
            Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                Text(stringResource(R.string.worldbook_bind_characters_hint), style = MaterialTheme.typography.bodySmall)
                if (characters.isEmpty()) Text(stringResource(R.string.worldbook_no_characters))
                CharacterChoice(stringResource(R.string.worldbook_bound_characters_none), selected == null) { selected = null }
                characters.filter { it.id != null }.forEach { c ->
                    val label = c.displayName ?: c.name ?: stringResource(R.string.worldbook_unnamed_character)
                    CharacterChoice(label, selected == c.id) { selected = c.id }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(listOfNotNull(selected)) }) { Text(stringResource(R.string.common_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

@Composable
private fun CharacterChoice(label: String, checked: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = checked, onClick = onClick)
        Text(label)
    }
}
