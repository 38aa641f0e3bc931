package com.selvoria.app.data.local.ai

/**
 * Asks receiver on every call, so the result tracks current state.
 */
internal class SessionShouldStop(private val receiver: PipelineContext) : () -> Boolean {
    override fun invoke(): Boolean = receiver.shouldStop()
}
