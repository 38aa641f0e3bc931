/*
 * Draws the body of the rankings card over a ColumnScope: a section header, a three-option
 * segmented bar tied to the shared rankingTab state, then either an empty-data message or one bar
 * row per ranking pair.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.ui.components.SectionHeader

/**
 * Holds a parsed list of name/value pairs and the selected tab state. invoke ignores its scope
 * argument and reads rankingTab.value, so it recomposes when the tab changes.
 */
internal class RankingCardContent(
    private val parsedRanking: List<Pair<String, Long>>,
    private val rankingTab: MutableState<Int>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SectionHeader(stringResource(R.string.tokens_rankings_title))
        Spacer(modifier = Modifier.height(8.dp))
        // onSelect writes the chosen index straight into the shared rankingTab state. This class
        // only reads that state and does not filter parsedRanking by tab itself.
        RankingSegmentedBar(
            options = listOf(
                stringResource(R.string.tokens_ranking_sessions),
                stringResource(R.string.tokens_ranking_models),
                stringResource(R.string.tokens_ranking_purposes)
            ),
            selectedIndex = rankingTab.value,
            onSelect = { rankingTab.value = it }
        )
        Spacer(modifier = Modifier.height(12.dp))
        if (parsedRanking.isEmpty()) {
            Text(
                text = stringResource(R.string.common_empty_data),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // This is the largest value, floored at 1: values 30 and 12 give 30, and an all-zero
            // list gives 1 rather than 0. maxOf throws on an empty list, so it runs only in this
            // non-empty branch.
            val maxVal = parsedRanking.maxOf { it.second }.coerceAtLeast(1L)
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // index + 1 gives a 1-based position, so the first pair becomes row 1, in the
                // list's own order.
                parsedRanking.forEachIndexed { index, (name, value) ->
                    RankingBarRow(index = index + 1, name = name, value = value, maxVal = maxVal)
                }
            }
        }
    }
}
