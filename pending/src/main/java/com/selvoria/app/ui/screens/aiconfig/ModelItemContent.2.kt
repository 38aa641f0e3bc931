package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selvoria.app.data.local.db.LocalAiModelEntity

/**
 * Row content for the models list: a [ModelCard] with its callbacks.
 */
internal class ModelItemContent(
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
        // Every entry in items must be a LocalAiModelEntity, or this cast throws.
        val model = items[index] as LocalAiModelEntity
        val active = model.active
        // Set active
        val onSetActive = remember(vm, model) {
            { vm.setActive(model.id) }
        }
        // Edit
        val onEdit = remember(model) {
            {
                // Set the target before opening the dialog, so the editor opens on this model.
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
                // Clear the earlier result before starting, so no result from a past test shows
                // while this one runs.
                testingModel.value = model
                testResult.value = null
                // The callback writes the outcome when the test finishes.
                vm.testModel(model) { testResult.value = it }
            }
        }
        ModelCard(
            model = model,
            active = active,
            onSetActive = onSetActive,
            onEdit = onEdit,
            onDelete = onDelete,
            onTest = onTest,
        )
    }
}
