/*
 * Returns the reconciled token usage records unchanged, as JSON objects.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject

internal suspend fun LocalRepository.readFailoverUsageRecords(): List<JsonObject> {
    return readTokenUsageRecordsReconciled()
}
