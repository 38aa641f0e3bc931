/*
 * Runs the AI pipeline for a session, adding a progress reporter and the agent, skill, database
 * and MCP tools only in agent mode; tools also require allowTools.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.LocalPipelineCallbacks
import com.selvoria.app.data.local.ai.PipelineContext
import com.selvoria.app.data.local.ai.aiPipeline
import com.selvoria.app.data.local.ai.buildLocalAgentToolDefinitions
import com.selvoria.app.data.local.ai.buildLocalDbToolDefinitions
import com.selvoria.app.data.local.ai.buildLocalSkillToolDefinitions
import com.selvoria.app.data.local.db.LocalSessionEntity

internal suspend fun LocalRepository.runPipeline(
    session: LocalSessionEntity,
    callbacks: LocalPipelineCallbacks,
    ctx: PipelineContext,
    allowTools: Boolean
) {
    try {
        // Case-insensitive match, so "Agent" also counts; onPreparingStart fires before any tool
        // list is built.
        val progressReporter = if (session.sessionMode.equals("agent", ignoreCase = true)) {
            val reporter = callbacks.getProgressReporter(ctx)
            reporter.onPreparingStart(ctx)
            reporter
        } else null

        val tools = if (allowTools && session.sessionMode.equals("agent", ignoreCase = true)) {
            buildLocalAgentToolDefinitions() +
                buildLocalSkillToolDefinitions() +
                buildLocalDbToolDefinitions() +
                prepareMcpAgentTools()
        } else emptyList()

        aiPipeline.process(
            ctx, callbacks, tools, progressReporter = progressReporter
        )
    } finally {
        // Closed in finally so readers of the channel stop even when reporter setup, tool
        // preparation or processing throws.
        callbacks.eventChannel.close()
    }
}
