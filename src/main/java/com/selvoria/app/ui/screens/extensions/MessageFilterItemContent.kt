/*
 * Renders the rule at a list index as a card; edit stores the rule as being edited and opens the
 * form, while delete only records the rule as the deletion target.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.MessageFilterRule

// Item content of the filter rule list: one card per rule, with edit and delete actions
class MessageFilterItemContent(
    private val items: List<Any?>,
    private val editing: MutableState<MessageFilterRule?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<MessageFilterRule?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a MessageFilterRule, or this cast throws.
        val item = items[index] as MessageFilterRule
        // Keyed on item, so the callback is rebuilt only when this index holds a different rule.
        val onEdit: () -> Unit = remember(item) {
            {
                editing.value = item
                showForm.value = true
            }
        }
        val onDelete: () -> Unit = remember(item) {
            {
                deleteTarget.value = item
            }
        }
        FilterRuleCard(item, onEdit, onDelete)
    }
}
