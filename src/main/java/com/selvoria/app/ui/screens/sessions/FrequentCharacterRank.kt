/*
 * Shows a character's rank as a small bold label in the primary color. It formats the rank string
 * resource with currentIndex plus one, so index 0 reads as rank 1.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

internal class FrequentCharacterRank(
    private val currentIndex: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The rank is passed as a format argument, so the label's wording comes from the string
        // resources rather than from this code.
        Text(
            text = stringResource(R.string.stats_character_rank, currentIndex + 1),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
    }
}
