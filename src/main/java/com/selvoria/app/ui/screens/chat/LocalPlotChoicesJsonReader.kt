/*
 * Reads the stored plot choices for whichever session the view model holds at call time, not at
 * construction.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.local.getPlotChoices
import com.selvoria.app.ServiceContainer

/**
 * Returns the stored plot choices string for the model's current session.
 */
class LocalPlotChoicesJsonReader(private val model: ChatViewModel) {
    fun invoke(): String = ServiceContainer.localRepository.getPlotChoices(model.currentSessionId)
}
