/*
 * Pairs a channel name with an Int count.
 */
package com.selvoria.app.ui.screens.sessions

data class DashboardChannelItem(
    val name: String,
    val count: Int
)
