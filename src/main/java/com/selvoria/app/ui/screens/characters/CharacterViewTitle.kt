/*
 * Renders the character detail title as a single semibold line read from the character state.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.selvoria.app.R
import com.selvoria.app.data.model.CharacterPreset

internal class CharacterViewTitle(
    private val character: State<CharacterPreset?>
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Falls back to the generic detail title while the character is null, and cuts a long
        // display name with an ellipsis after one line.
        Text(
            text       = character.value?.displayName ?: stringResource(R.string.character_detail_title),
            color      = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow   = TextOverflow.Ellipsis,
            maxLines   = 1
        )
    }
}
