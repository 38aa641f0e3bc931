/*
 * Renders the body of the favorites dialog in one of four states: a spinner while loading, the
 * messages of the chosen collection, a no-favorites notice, or the list of collections. The
 * caller-owned selectedCollection state drives navigation between the two lists. A non-null value
 * shows that collection's messages, and the back button sets it to null so the next recomposition
 * returns to the collection list. Loading is checked first, so a selected collection stays hidden
 * until loading ends.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import com.selvoria.app.R

@Composable
fun ColumnScope.MessageFavoritesDialogContent(
    loading: Boolean,
    selectedCollection: MutableState<JsonObject?>,
    favorites: List<JsonObject>,
    ) {
    if (loading) {
        Row(
            modifier =
                Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
        }
    } else if (selectedCollection.value != null) {
        // The branch condition has just checked that the value is non-null in this composition,
        // which the !! relies on.
        val collection = selectedCollection.value!!
        // Non-object entries in the messages array are dropped, and a missing array becomes an
        // empty list that shows the no-messages text; for example, an array holding two objects
        // and a number gives two cards.
        val messages =
            collection.getAsJsonArray("messages")?.mapNotNull { it.takeIf { elem -> elem.isJsonObject }?.asJsonObject }
                ?: emptyList()
        TextButton(onClick = { selectedCollection.value = null }) { Text(stringResource(R.string.chat_back_button)) }
        if (messages.isEmpty()) {
            Text(
                stringResource(R.string.chat_favorite_no_messages),
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            LazyColumn(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = 440.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys prefer message_id, then id, then the object's hash, and lazy list keys must
                // be unique within the list.
                items(
                    count = messages.size,
                    key = { index ->
                        val elem = messages[index]
                        elem.get("message_id")?.asString ?: elem.get("id")?.asString
                        ?: elem.hashCode().toString()
                    },
                ) { index ->
                    val elem = messages[index]
                    FavoriteMessageCard(elem)
                }
            }
        }
    } else if (favorites.isEmpty()) {
        Text(
            stringResource(R.string.chat_no_favorites),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        LazyColumn(
            modifier = Modifier.heightIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A collection without an id is keyed by its position instead, so keys mix String and
            // Int values.
            items(
                count = favorites.size,
                key = { index -> favorites[index].get("id")?.asString ?: index },
            ) { index ->
                val col = favorites[index]
                // A collection with no title but id c1 and three messages shows as "c1 (3)".
                val title = col.get("title")?.asString ?: col.get("id")?.asString ?: "Collection"
                // This is the raw array size, which counts non-object entries the message view
                // skips, so it can exceed the number of cards shown.
                val msgCount = col.getAsJsonArray("messages")?.size() ?: 0
                TextButton(onClick = SelectCollectionAction(col, selectedCollection)) {
                    Text("$title ($msgCount)")
                }
            }
        }
    }
}
