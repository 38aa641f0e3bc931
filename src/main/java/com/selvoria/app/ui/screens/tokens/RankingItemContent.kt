/*
 * Wraps the rankings card as a lazy list item. It places a full-width GlassCard, builds a
 * RankingCardContent and calls it with the card's ColumnScope receiver as its argument.
 */
package com.selvoria.app.ui.screens.tokens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.selvoria.app.ui.components.GlassCard

internal class RankingItemContent(
    private val parsedRanking: List<Pair<String, Long>>,
    private val rankingTab: MutableState<Int>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        GlassCard(modifier = Modifier.fillMaxWidth()) { RankingCardContent(parsedRanking = parsedRanking, rankingTab = rankingTab)(this) }
    }
}
