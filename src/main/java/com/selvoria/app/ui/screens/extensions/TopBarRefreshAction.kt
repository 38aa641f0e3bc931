/*
 * Refresh button for a top bar's action row that asks TtsPlaygroundViewModel to reload through
 * load(); invoke extends RowScope, so it must sit inside a Row slot.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import androidx.compose.runtime.remember

internal class TopBarRefreshAction(
    private val vm: TtsPlaygroundViewModel,
) {
    @Composable
    operator fun RowScope.invoke() {
        // remember(vm) keeps one click lambda per view model, so recomposition does not pass
        // IconButton a new callback each time.
        IconButton(onClick = remember(vm) { { vm.load() } }) {
            Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.tts_refresh))
        }
    }
}
