/*
 * Renders one row of a lazy skill list by casting the shared list entry at the given index and
 * connecting the card's callbacks to the view model and to screen state. Opening a card waits for
 * loadDetail to deliver the detailed skill before it fills editingItem and shows the form.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Skill

// The row item body: unwraps index to the skill and renders the card.
internal class SkillItemContent(
    private val items: List<Any?>,
    private val vm: SkillsViewModel,
    private val onOpenStorage: Function1<Skill, Unit>,
    private val editingItem: MutableState<Skill?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<Skill?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if the index is out of range or the entry is not a Skill.
        val skill = (items[index] as Skill)
        SkillCard(
            skill = skill,
            onOpen = {
                vm.loadDetail(skill, { detail: Skill ->
                    editingItem.value = detail
                    showForm.value = true
                })
            },
            onDelete = {
                deleteTarget.value = skill
            },
            onToggle = {
                val skillId = skill.id
                if (skillId != null) {
                    // Skills with a null id are never toggled.
                    vm.toggle(skillId)
                }
            },
            onOpenStorage = {
                onOpenStorage.invoke(skill)
            }
        )
    }
}
