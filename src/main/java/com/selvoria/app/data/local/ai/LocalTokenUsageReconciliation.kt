/*
 * Groups reconciled usage records with a recovered count and a changed flag.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.JsonObject

data class LocalTokenUsageReconciliation(
    val records: List<JsonObject>,
    val recoveredCount: Int,
    val changed: Boolean
)
