package com.selvoria.app.data.local

internal class LocalSkillToolInvoker(
    private val repository: LocalRepository
) {
    /** Invoke a local skill tool by name with parameters. */
    internal fun invoke(name: String, params: Map<String, Any?>): Map<String, Any?> {
        // Not suspending, so this blocks the calling thread until the repository returns.
        return repository.executeLocalSkillTool(name, params)
    }
}
