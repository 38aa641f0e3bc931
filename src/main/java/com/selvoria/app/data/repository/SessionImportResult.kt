/*
 * Holds the counts and error messages from a session import.
 */
package com.selvoria.app.data.repository

/** 對話匯入結果。 */
data class SessionImportResult(
    val imported: Int,
    val failed: Int,
    val errors: List<String>,
) {
    /**
     * True if at least one item was imported, even when others failed: imported 1 with failed 3
     * still counts as success.
     */
    val isSuccess: Boolean get() = imported > 0
}
