package com.selvoria.app.data.local

import com.google.gson.JsonObject

private suspend fun LocalRepository.readFailoverUsageRecords(): List<JsonObject> {
    // Returns the reconciled token usage records without filtering them.
    return readTokenUsageRecordsReconciled()
}
