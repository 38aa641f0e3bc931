/*
 * Lays out the font size section as a semibold title, an 8 dp gap, and a wrapping row of size
 * chips spaced 8 dp apart. It owns no state and hands the options, preferences and scale state to
 * FontSizeChipsContent.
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
class FontSizeSectionContent(
    private val fontScaleOptions: List<Pair<Float, String>>,
    private val prefs: PrefsManager,
    private val fontScale: MutableState<Float>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(stringResource(R.string.style_font_size), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // run makes a fresh FontSizeChipsContent the receiver on each recomposition so that
            // its FlowRowScope extension can be called within FlowRow. Unlike the color section,
            // no vertical spacing is given here for wrapped lines.
            FontSizeChipsContent(fontScaleOptions, prefs, fontScale).run { Content() }
        }
    }
}
