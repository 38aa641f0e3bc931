/*
 * Loads plot choices locally or remotely, depending on the model's local mode.
 */
package com.selvoria.app.ui.screens.chat

class PlotChoicesLoader(private val model: ChatViewModel) {
    fun invoke() {
        if (model.isLocalMode()) model.loadLocalPlotChoices() else model.loadPlotChoices()
    }
}
