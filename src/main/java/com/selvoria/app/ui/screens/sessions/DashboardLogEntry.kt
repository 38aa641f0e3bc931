/*
 * Holds one log line as four strings: time, level, tag and message.
 */
package com.selvoria.app.ui.screens.sessions

data class DashboardLogEntry(
    val time: String,
    val level: String,
    val tag: String,
    val message: String
)
