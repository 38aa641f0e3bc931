/*
 * Shows the characters error as a banner in a lazy grid cell; its action clears the error before
 * reloading.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.ui.components.ErrorBanner

@Composable
internal fun LazyGridItemScope.CharactersErrorGridItem(
    viewModel: CharactersViewModel,
    error: State<String?>
) {
    // The !! requires this item to be composed only while the error state holds a message, or it
    // throws.
    ErrorBanner(error.value!!) {
        viewModel.clearError()
        viewModel.load()
    }
}
