package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.AiModel

private class ModelItemContent(
    private val items: List<AiModel>,
    private val vm: AiModelsViewModel,
    private val editingModel: MutableState<AiModel?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<AiModel?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within the items list passed in at construction.
        val model = items[index]
        // Toggle, apply, test and clone need an id and do nothing when it is null; edit and delete
        // still work.
        ModelCard(
            model = model,
            onToggle = { model.id?.let(vm::toggle) },
            onApply = { model.id?.let(vm::apply) },
            onTest = { model.id?.let(vm::test) },
            onClone = { model.id?.let(vm::clone) },
            onEdit = {
                editingModel.value = model
                showForm.value = true
            },
            onDelete = { deleteTarget.value = model },
        )
    }
}
