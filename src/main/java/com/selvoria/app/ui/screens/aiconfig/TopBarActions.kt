/*
 * Top-bar actions for the models screen: a pricing-catalog refresh action followed by an add
 * button. Tapping add sets the shared editing state to null and raises the form flag. The form
 * state then describes a new model rather than an existing one.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.AiModel

internal class TopBarActions(
    private val editingModel: MutableState<AiModel?>,
    private val showForm: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        ModelPricingCatalogRefreshAction()
        // The edited model is reset first so that no earlier selection carries over into the
        // new-model form.
        IconButton(
            onClick = {
                // Open the form for a new model
                editingModel.value = null
                showForm.value = true
            },
        ) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.aimodels_new_model))
        }
    }
}
