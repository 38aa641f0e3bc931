/*
 * Wraps the repository's plot token recorder as a function value, passing model, tag and both
 * counts straight through.
 */
package com.selvoria.app.data.local

private class PlotTokenUsageRef(
    private val repository: LocalRepository,
): (String, String, Int, Int) -> Unit {
    override fun invoke(model: String, tag: String, promptTokens: Int, completionTokens: Int) {
        repository.recordPlotTokenUsage(model, tag, promptTokens, completionTokens)
    }
}
