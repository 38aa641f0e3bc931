/*
 * Forwards the session id, model id and prompt and completion token counts unchanged to
 * repository.recordPlotTokenUsage.
 */
package com.selvoria.app.data.local

private class PlotTokenRecorder(
    private val repository: LocalRepository,
) {

    operator fun invoke(sessionId: String, modelId: String, promptTokens: Int, completionTokens: Int) {
        repository.recordPlotTokenUsage(sessionId, modelId, promptTokens, completionTokens)
    }
}
