/*
 * Shows a session's badges as chips inside a flow row. The optional type and mode come first, in
 * BadgeChip's default color, followed by one chip for each flag that is exactly true, each in its
 * own theme or warning color. The class stores the session and four label strings, and invoking it
 * from a FlowRowScope emits the chips in this fixed order.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.selvoria.app.data.model.Session
import com.selvoria.app.ui.theme.WarningAmber

@OptIn(ExperimentalLayoutApi::class)
internal class FlowRowBadges(
    private val session: Session,
    private val pinnedBadge: String,
    private val favoriteBadge: String,
    private val archivedBadgeText: String,
    private val readonlyBadge: String,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        session.type?.let { BadgeChip(it) }
        session.sessionMode?.let { BadgeChip(it) }
        // A flag that is null counts as false, so that badge is left out.
        if (session.pinned == true) BadgeChip(pinnedBadge, MaterialTheme.colorScheme.primary)
        if (session.favorite == true) BadgeChip(favoriteBadge, WarningAmber)
        if (session.archived == true) BadgeChip(archivedBadgeText, MaterialTheme.colorScheme.onSurfaceVariant)
        if (session.readOnly == true) BadgeChip(readonlyBadge, MaterialTheme.colorScheme.error)
    }
}
