/*
 * Draws one circle button per color option inside a flow row, followed by a custom-color button,
 * and keeps the chosen font color in a shared mutable state and in preferences. A preset is
 * selected when its hex equals the current override, so a null-hex entry is lit while no override
 * is set. Tapping a preset writes the state first and then persists it. The custom button only
 * raises the dialog flag.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.selvoria.app.R
import com.selvoria.app.data.local.PrefsManager

import kotlin.Pair

@OptIn(ExperimentalLayoutApi::class)
class FontColorChipsContent(
    private val colorOptions: List<Pair<String?, String>>,
    private val prefs: PrefsManager,
    private val fontColorOverride: MutableState<String?>,
    private val showCustomColorDialog: MutableState<Boolean>,
) {
    @Composable
    fun FlowRowScope.Content() {
        colorOptions.forEach { (hex, label) ->
            // Unparseable or missing hex values fall back to the theme's onSurface color
            val color = hex?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }
                ?: MaterialTheme.colorScheme.onSurface
            // This is exact string equality, so "#FFFFFF" and "#ffffff" count as different colors.
            val isSelected = fontColorOverride.value == hex
            ColorCircleButton(
                color = color,
                label = label,
                isSelected = isSelected,
                onClick = {
                    fontColorOverride.value = hex
                    prefs.setFontColorOverride(hex)
                }
            )
        }
        // A non-null override that matches no option's hex counts as custom. For example, override
        // "#123456" with options [null, "#000000"] gives true, while a null override is never
        // custom.
        val isCustom = fontColorOverride.value != null && fontColorOverride.value !in colorOptions.map { it.first }
        ColorCircleButton(
            color = MaterialTheme.colorScheme.primary,
            label = stringResource(R.string.style_custom),
            isSelected = isCustom,
            onClick = { showCustomColorDialog.value = true }
        )
    }
}
