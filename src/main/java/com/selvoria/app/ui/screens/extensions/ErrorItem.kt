/*
 * Shows an error banner with the given message; its retry action calls refresh on the view model.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.Composable

import com.selvoria.app.ui.components.ErrorBanner

@Composable
internal fun ErrorItem(message: String, viewModel: AchievementsViewModel) {
    ErrorBanner(message, onRetry = viewModel::refresh)
}
