/*
 * Builds the font color section as a semibold title, an 8 dp gap, and a wrapping row of color
 * circles. It holds no state of its own. The options, preferences, override state and dialog flag
 * pass straight through to FontColorChipsContent, so chip taps land in whatever owns those states.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.local.PrefsManager

import kotlin.Pair

@OptIn(ExperimentalLayoutApi::class)
class FontColorSectionContent(
    private val colorOptions: List<Pair<String?, String>>,
    private val prefs: PrefsManager,
    private val fontColorOverride: MutableState<String?>,
    private val showCustomColorDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(stringResource(R.string.style_font_color), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Content is a FlowRowScope extension, so run makes the new instance the receiver and
            // calls it inside FlowRow's lambda, where that scope exists.
            FontColorChipsContent(colorOptions, prefs, fontColorOverride, showCustomColorDialog).run { Content() }
        }
    }
}
