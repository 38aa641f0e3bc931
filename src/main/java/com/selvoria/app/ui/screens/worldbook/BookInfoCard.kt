package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import com.selvoria.app.R
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.ui.components.GlassCard

/** 书的信息卡：名称、描述、启用开关、绑定的角色与绑定按钮。 */
@Composable
internal fun BookInfoCard(
    book: WorldBook?,
    characterNames: List<String>,
    onToggleEnabled: (Boolean) -> Unit,
    onBindClick: () -> Unit,
) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            book?.name?.takeIf { it.isNotBlank() } ?: stringResource(R.string.worldbook_unnamed),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        book?.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Row(
            Modifier.fillMaxWidth().toggleable(
                value = book?.enabled != false, enabled = book != null, role = Role.Switch, onValueChange = onToggleEnabled,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.worldbook_enabled), modifier = Modifier.weight(1f))
            Switch(checked = book?.enabled != false, onCheckedChange = null, enabled = book != null)
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.worldbook_bound_characters) + "：" +
                    characterNames.ifEmpty { listOf(stringResource(R.string.worldbook_bound_characters_none)) }.joinToString("、"),
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onBindClick, enabled = book != null) { Text(stringResource(R.string.worldbook_select_character)) }
        }
    }
}
