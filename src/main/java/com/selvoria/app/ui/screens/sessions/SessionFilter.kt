/*
 * Lists the filters for the session list, each tied to the string resource id of its label;
 * declaration order sets ordinal and values() order.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.R

enum class SessionFilter(val labelResId: Int) {
    ALL(R.string.sessions_filter_all),
    UNARCHIVED(R.string.sessions_filter_unarchived),
    ARCHIVED(R.string.sessions_filter_archived),
    FAVORITE(R.string.sessions_filter_favorite),
    PINNED(R.string.sessions_filter_pinned),
    PUBLIC(R.string.sessions_filter_public),
    BY_CHARACTER(R.string.sessions_filter_by_character)
}
