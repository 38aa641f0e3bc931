/*
 * Shows one dialog per unlocked achievement, one after another. A LaunchedEffect collects
 * AchievementManager.unlocks into a remembered state list. The dialog always shows the first id in
 * that list. Dismissing it or pressing the button removes that id, which recomposes the host with
 * the next id, or with nothing once the list is empty.
 */
package com.selvoria.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.local.AchievementManager

/** 覆盖在所有页面之上：成就达成时逐个弹出徽章与说明。 */
@Composable
fun AchievementUnlockHost() {
    // A state list, so adding or removing an id recomposes the host; remember keeps the queued ids
    // across recompositions.
    val queue = remember { mutableStateListOf<String>() }
    // Keyed on Unit, so collection starts once when the host enters composition and stops when it
    // leaves.
    LaunchedEffect(Unit) {
        AchievementManager.unlocks.collect { queue.add(it) }
    }
    // An empty queue draws nothing. Two unlocks in a row leave two ids, and the second dialog
    // appears only after the first is closed.
    val id = queue.firstOrNull() ?: return
    AlertDialog(
        onDismissRequest = { queue.removeAt(0) },
        confirmButton = {
            TextButton(onClick = { queue.removeAt(0) }) { Text(stringResource(R.string.achievement_unlocked_continue)) }
        },
        title = { Text(stringResource(R.string.achievement_unlocked_title)) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AchievementBadge(achievementId = id, unlocked = true, modifier = Modifier.size(96.dp))
                Text(achievementTitle(id))
                // The description appears only when targetFor returns a target for this id;
                // otherwise the badge and title stand alone.
                AchievementManager.targetFor(id)?.let { Text(achievementDescription(it)) }
            }
        },
    )
}
