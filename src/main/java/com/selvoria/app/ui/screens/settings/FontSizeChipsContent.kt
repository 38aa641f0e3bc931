/*
 * Shows one filter chip per font scale option and marks the chip whose scale equals the shared
 * font scale. A tap sets the state and then saves the scale through preferences.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selvoria.app.data.local.PrefsManager

import kotlin.Pair

@OptIn(ExperimentalLayoutApi::class)
class FontSizeChipsContent(
    private val fontScaleOptions: List<Pair<Float, String>>,
    private val prefs: PrefsManager,
    private val fontScale: MutableState<Float>,
) {
    @Composable
    fun FlowRowScope.Content() {
        fontScaleOptions.forEach { (scale, label) ->
            val isSelected = fontScale.value == scale
            FilterChip(
                selected = isSelected,
                onClick = {
                    fontScale.value = scale
                    prefs.setFontScale(scale)
                },
                label = { FontChipLabel(label) }
            )
        }
    }
}
