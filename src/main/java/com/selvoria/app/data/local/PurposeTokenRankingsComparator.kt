/*
 * compareValues with b before a puts larger totals first. A missing total_tokens throws instead of
 * sorting the row last.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject

/**
 * Descending by total_tokens, so larger totals sort first; a missing field throws.
 */
internal class PurposeTokenRankingsComparator : Comparator<JsonObject> {
    override fun compare(a: JsonObject, b: JsonObject): Int =
        compareValues(b.get("total_tokens").asLong, a.get("total_tokens").asLong)
}
