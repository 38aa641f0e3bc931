/*
 * Builds the copy, edit and delete entries of a configuration dropdown menu, each forwarding to a
 * callback from the caller. It is an extension on ColumnScope, so it must be called inside a
 * menu's content block, and it shares the caller's menuExpanded state.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Each item closes the menu before running its action.
@Composable
internal fun ColumnScope.DropdownMenuContent(
    onClone: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    menuExpanded: MutableState<Boolean>
) {
    // Keyed on onClone, remember keeps the same click lambda across recompositions until the
    // caller passes a different onClone.
    DropdownMenuItem(
        text = { Text("复制配置") },
        onClick = remember(onClone) { { menuExpanded.value = false; onClone() } },
        leadingIcon = { Icon(Icons.Default.ContentCopy, null) }
    )
    DropdownMenuItem(
        text = { Text("编辑配置") },
        onClick = remember(onEdit) { { menuExpanded.value = false; onEdit() } },
        leadingIcon = { Icon(Icons.Default.Edit, null) }
    )
    // The delete icon alone takes the theme's error colour; all three icons pass a null content
    // description, leaving the text to describe the item.
    DropdownMenuItem(
        text = { Text("删除配置") },
        onClick = remember(onDelete) { { menuExpanded.value = false; onDelete() } },
        leadingIcon = { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error) }
    )
}
