/*
 * Adapts the repository's recordSecondaryTokenUsage into a five-argument function value, so code
 * that expects a plain lambda can record target, model, request body and token counts.
 */
package com.selvoria.app.data.local

private class RecordSecondaryTokenUsageRef(
    private val repository: LocalRepository
) : (String, String, String, Int, Int) -> Unit {
    override fun invoke(
        target: String,
        model: String,
        requestBody: String,
        promptTokens: Int,
        completionTokens: Int
    ) {
        repository.recordSecondaryTokenUsage(
            target,
            model,
            requestBody,
            promptTokens,
            completionTokens
        )
    }
}
