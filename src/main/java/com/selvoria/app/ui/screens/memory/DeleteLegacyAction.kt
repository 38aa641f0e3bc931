/*
 * Click handler bound to one memory; it stores that memory in deleteLegacyItem, a state other code
 * can observe.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.LegacyMemory

internal class DeleteLegacyAction(
    private val mem: LegacyMemory,
    private val deleteLegacyItem: MutableState<LegacyMemory?>,
) : Function0<Unit> {
    override fun invoke() {
        deleteLegacyItem.value = mem
    }

}
