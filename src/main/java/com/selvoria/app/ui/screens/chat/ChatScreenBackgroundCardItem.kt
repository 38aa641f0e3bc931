/*
 * Draws the background setting card as a lazy list item, passing the scenario of the current
 * session, or null when getSession yields no session.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.selvoria.app.data.model.Session

internal class ChatScreenBackgroundCardItem(
    private val sessionState: State<Session?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
                        val session = getSession(sessionState)
                        BackgroundSettingCard(
                            scenario = session?.scenario,
                        )
    }
}
