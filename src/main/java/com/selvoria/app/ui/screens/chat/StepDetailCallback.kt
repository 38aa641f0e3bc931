/*
 * Stores the chosen thinking step in shared Compose state; a later call replaces the earlier one.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.ThinkingStep

class StepDetailCallback(private val stepDetailTarget: MutableState<ThinkingStep?>) : (ThinkingStep) -> Unit {
    override fun invoke(step: ThinkingStep) {
        stepDetailTarget.value = step
    }
}
