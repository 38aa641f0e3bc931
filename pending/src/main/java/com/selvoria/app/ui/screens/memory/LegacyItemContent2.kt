package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selvoria.app.data.model.LegacyMemory

class LegacyItemContent2(
    private val items: List<LegacyMemory>,
    private val viewModel: MemoryViewModel,
    private val deleteLegacyItemDelegate: MutableState<LegacyMemory?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed or unchanged unless the caller already knows
        var dirty: Int
        // Scope bits 6: 4 changed, 2 unchanged; a value from the caller is trusted as given.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        // Index bits 48: 32 changed, 16 unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip only when the masked bits equal 146, meaning no input changed, and the composer
        // allows skipping.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    /* key = */ -632812321,
                    /* dirty1 = */ dirty,
                    /* dirty2 = */ -1,
                    /* info = */ "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // Throws if index is outside items.
            val memory: LegacyMemory = items.get(index)
            // The nested replace groups must close in reverse order below.
            composer.startReplaceGroup(-1352290333)
            composer.startReplaceGroup(926212210)
            // Reuse the remembered open handler unless the view model instance or the memory
            // (compared by equals) changed.
            val openInvalid: Boolean = composer.changedInstance(viewModel) or composer.changed(memory)
            var openCache: Any? = composer.rememberedValue()
            if (openInvalid || openCache === Composer.Empty) {
                openCache = LegacyMemoryOpen2(viewModel, memory)
                composer.updateRememberedValue(openCache)
            }
            val onClick: Function0<Unit> = openCache as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(926214730)
            // The delete target state never changes for this instance, so only the memory decides
            // whether to rebuild.
            val deleteInvalid: Boolean = composer.changed(memory)
            var deleteCache: Any? = composer.rememberedValue()
            if (deleteInvalid || deleteCache === Composer.Empty) {
                deleteCache = LegacyMemoryDelete2(memory, deleteLegacyItemDelegate)
                composer.updateRememberedValue(deleteCache)
            }
            val onDelete: Function0<Unit> = deleteCache as Function0<Unit>
            composer.endReplaceGroup()
            LegacyMemoryItem(memory, onClick, onDelete, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
