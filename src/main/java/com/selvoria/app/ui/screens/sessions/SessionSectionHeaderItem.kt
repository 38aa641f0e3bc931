/*
 * Builds a lazy-list item lambda that shows SessionSectionHeader with the number of rows in
 * sessionRows. The companion wraps the state in one instance and returns a lambda that calls the
 * member extension invoke. Reading the state's value inside the composable makes the header
 * recompose when the list changes.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Session list section header showing the row count. */
private class SessionSectionHeaderItem(
    private val sessionRows: State<List<SessionListRow>>,
) {
    companion object {
        operator fun invoke(sessionRows: State<List<SessionListRow>>): @Composable LazyItemScope.() -> Unit {
            val content = SessionSectionHeaderItem(sessionRows)
            return { with(content) { invoke() } }
        }
    }

    @Composable
    fun LazyItemScope.invoke() {
        SessionSectionHeader(sessionCount = sessionRows.value.size)
    }
}
