/*
 * Four fixed quick actions, with ordinals following declaration order.
 */
package com.selvoria.app.ui.screens.sessions

enum class DashboardQuickAction {
    NEW_SESSION,
    AI_CONFIG,
    WORLD_BOOKS,
    SETTINGS
}
