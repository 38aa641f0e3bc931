package com.selvoria.app.ui.screens.sessions

/** Uses [SessionListRow.key] as the lazy list item key. */
private class SessionRowKey() : (SessionListRow) -> String {
    /**
     * Keys must be unique within the list, because LazyColumn throws on a duplicate key.
     */
    override fun invoke(row: SessionListRow): String = row.key
}
