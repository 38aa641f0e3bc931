/*
 * Fetches token rankings through the unified repository, returning its Resource result as is.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.repository.tokenRankings
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.repository.Resource

internal suspend fun SessionsViewModel.rankingsRequest(): Resource<TokenRankings> =
    unified.tokenRankings()
