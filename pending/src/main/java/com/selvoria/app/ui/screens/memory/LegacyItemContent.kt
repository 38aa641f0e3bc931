package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selvoria.app.data.model.LegacyMemory

class LegacyItemContent(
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
        // Bits 6 carry the scope's state: 4 changed, 2 unchanged. Compare only when the caller
        // left them unset.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        // Bits 48 do the same for index: 32 changed, 16 unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 146 is 2 + 16 + 128 with bit 1 clear, meaning no input was reported changed; only then
        // may the row be skipped.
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
            // The index must be within items, or this throws.
            val memory: LegacyMemory = items.get(index)
            // Every startReplaceGroup here is matched by an endReplaceGroup below, in reverse
            // order, so the slot table stays aligned.
            composer.startReplaceGroup(-1353026397)
            composer.startReplaceGroup(926188466)
            // The open handler is rebuilt only when the view model instance or the memory changes
            // (by equals). Otherwise the remembered one is reused, so LegacyMemoryItem gets a
            // stable lambda.
            val openInvalid: Boolean = composer.changedInstance(viewModel) or composer.changed(memory)
            var openCache: Any? = composer.rememberedValue()
            if (openInvalid || openCache === Composer.Empty) {
                openCache = LegacyMemoryOpen(viewModel, memory)
                composer.updateRememberedValue(openCache)
            }
            val onClick: Function0<Unit> = openCache as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(926190986)
            // Only the memory is checked, since deleteLegacyItemDelegate is fixed for this
            // instance.
            val deleteInvalid: Boolean = composer.changed(memory)
            var deleteCache: Any? = composer.rememberedValue()
            if (deleteInvalid || deleteCache === Composer.Empty) {
                deleteCache = LegacyMemoryDelete(memory, deleteLegacyItemDelegate)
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
