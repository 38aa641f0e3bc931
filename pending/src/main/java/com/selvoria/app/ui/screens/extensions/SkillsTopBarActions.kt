package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Skill

// Trailing actions of the skills top app bar: open the installer, or open the form with no item.
internal class SkillsTopBarActions(
    private val showInstaller: MutableState<Boolean>,
    private val editingItem: MutableState<Skill?>,
    private val showForm: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer,
        flags: Int
    ) {
        // Only sets showInstaller; nothing here resets the form state.
        IconButton(
            onClick = {
                showInstaller.value = true
            },
            content = `ComposableSingletons$SkillsScreenKt`.lambda_3
        )
        // Clearing editingItem before showing the form makes it open empty, for a new skill rather
        // than the one last edited.
        IconButton(
            onClick = {
                editingItem.value = null
                showForm.value = true
            },
            content = `ComposableSingletons$SkillsScreenKt`.lambda_4
        )
    }
}
