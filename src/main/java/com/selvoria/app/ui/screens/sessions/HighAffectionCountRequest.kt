/*
 * Fetches the count of high-affection characters from the unified repository, always passing 90.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.repository.countHighAffectionCharacters
import com.selvoria.app.data.repository.Resource

internal suspend fun SessionsViewModel.highAffectionCountRequest(): Resource<Int> =
    unified.countHighAffectionCharacters(90)
