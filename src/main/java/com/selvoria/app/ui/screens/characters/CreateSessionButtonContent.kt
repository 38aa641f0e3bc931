/*
 * Draws the label of the new-session button and swaps its leading icon for a spinner while
 * creatingSession is true. It only reads that state, so whoever owns creatingSession must set it
 * and clear it.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

internal class CreateSessionButtonContent(
    private val creatingSession: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(rowScope: RowScope) {
        // The 16dp spinner replaces both the 18dp add icon and its 6dp spacer, so no gap is added
        // before the label in this state.
        if (creatingSession.value) {
            CircularProgressIndicator(
                modifier    = Modifier.size(16.dp),
                color       = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
        }
        // The label text is the same in both states.
        Text(stringResource(R.string.character_new_session_button))
    }
}
