/*
 * Runs one generation through the coordinator over the model queue and labels the result with the
 * model that actually produced it.
 */
package com.selvoria.app.data.local.ai

internal class BuildModelResult(
    private val callbacks: LocalPipelineCallbacks,
    private val messages: List<Map<String, Any>>,
    private val extra: Map<String, Any>,
    private val streamCallbacks: LocalAiStreamCallbacks,
) {
    suspend fun run(): LocalAiResult {
        return try {
            // A blank purpose falls back to "chat" as the coordinator key.
            val execution =
                callbacks.coordinator.execute(callbacks.modelQueue, callbacks.activeModel.purpose.ifBlank { "chat" }) { model ->
                    callbacks.chatOnceForGeneration(model, messages, extra, streamCallbacks)
                }
            execution.value.copy(id = execution.model.id, name = execution.model.name, model = execution.model.model)
        } catch (e: FailoverAllFailedException) {
            // When every model fails, callers get empty content plus the error instead of an
            // exception.
            LocalAiResult(content = "", error = e.message ?: "所有模型均失败")
        }
    }
}
