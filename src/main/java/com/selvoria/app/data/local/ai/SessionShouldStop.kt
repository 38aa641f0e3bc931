package com.selvoria.app.data.local.ai

/**
 * Asks the context on every call, so the result tracks current state.
 */
internal class SessionShouldStop(private val context: PipelineContext) : () -> Boolean {
    override fun invoke(): Boolean = context.shouldStop()
}
