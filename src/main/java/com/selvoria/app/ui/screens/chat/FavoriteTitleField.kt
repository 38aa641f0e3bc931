/*
 * Binds a single-line, full-width outlined text field to the favorite title state, and every edit
 * is written straight back into it. The label marks the name as optional.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R

@Composable
fun ColumnScope.FavoriteTitleField(
    favoriteTitleInput: androidx.compose.runtime.MutableState<String>
) {
    // submitFavorite reads this same state, and a blank value there becomes a null title.
    OutlinedTextField(
        value = favoriteTitleInput.value,
        onValueChange = { favoriteTitleInput.value = it },
        label = { Text(stringResource(R.string.chat_favorite_name_optional)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}
