/*
 * Builds lazy-list rows for two model lists: remote models backed by AiModelsViewModel and local
 * models backed by LocalAiModelsViewModel. Each row looks up its item by index and passes
 * ModelCard a set of callbacks. Each callback either calls the view model or writes shared
 * MutableState held by the caller, such as which model is being edited, deleted or tested. Neither
 * class keeps state of its own.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.model.AiModel

internal class ModelItemContent(
    private val items: List<AiModel>,
    private val vm: AiModelsViewModel,
    private val editingModel: MutableState<AiModel?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<AiModel?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val model = items[index]
        // Toggle, apply, test and clone do nothing for a model without an id, because each needs
        // the id. Edit and delete pass the whole model and still work.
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

/**
 * Row content for the local models list: a [ModelCard] with its callbacks.
 */
internal class LocalModelItemContent(
    private val items: List<Any?>,
    private val vm: LocalAiModelsViewModel,
    private val editingModel: MutableState<LocalAiModelEntity?>,
    private val showEditDialog: MutableState<Boolean>,
    private val deletingModel: MutableState<LocalAiModelEntity?>,
    private val testingModel: MutableState<LocalAiModelEntity?>,
    private val testResult: MutableState<String?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast assumes every element of items is a LocalAiModelEntity; any other element
        // throws ClassCastException.
        val model = items[index] as LocalAiModelEntity
        val active = model.active
        // Set active
        val onSetActive = remember(vm, model) {
            { vm.setActive(model.id) }
        }
        // Edit
        val onEdit = remember(model) {
            {
                editingModel.value = model
                showEditDialog.value = true
            }
        }
        // Delete
        val onDelete = remember(model) {
            { deletingModel.value = model }
        }
        // Test
        val onTest = remember(model, vm) {
            {
                // The model under test is set and the old result cleared before the call starts,
                // so a stale message isn't paired with this model until the callback writes the
                // new result.
                testingModel.value = model
                testResult.value = null
                vm.testModel(model) { testResult.value = it }
            }
        }
        // Unlike the remembered callbacks above, onClone is a new lambda on every recomposition.
        ModelCard(
            model = model,
            active = active,
            onSetActive = onSetActive,
            onEdit = onEdit,
            onDelete = onDelete,
            onTest = onTest,
            onClone = { vm.clone(model) },
        )
    }
}
