/*
 * Fetches token stats for the fixed "total" period through the unified repository, returning its
 * Resource.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.repository.tokenStats
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.repository.Resource

internal suspend fun SessionsViewModel.statsRequest(): Resource<TokenStats> =
    unified.tokenStats(period = "total")
