/*
 * Lays out two top-aligned icon buttons at the start of a row: one asks the view model to add a
 * custom prompt, the other asks it to save the custom prompts.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
internal fun RowScope.PromptActionsContent(vm: SessionDetailViewModel, addDesc: String, savePromptsDesc: String) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Taps go straight to the view model, with no confirmation step and no state kept in this
        // composable.
        IconButton(onClick = { vm.addCustomPrompt() }) { AddIconContent(addDesc) }
        IconButton(onClick = { vm.saveCustomPrompts() }) { SaveIconContent(savePromptsDesc) }
    }
}
