package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selvoria.app.data.model.MemoryFile

class FileItemContent(
    private val items: List<MemoryFile>,
    private val viewModel: MemoryViewModel,
    private val expandedPathsDelegate: State<Set<String>>,
    private val deleteFileDelegate: MutableState<MemoryFile?>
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
        // Scope bits 6: 4 changed, 2 unchanged; checked only when the caller left them unset.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        // Index bits 48: 32 changed, 16 unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 146 means no input reported changed; with skipping allowed, the row is reused as is.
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
            val file: MemoryFile = items.get(index)
            composer.startReplaceGroup(-2004146887)
            // A file shows as expanded when its path is in the set read from
            // expandedPathsDelegate, so rows match by path.
            val isExpanded: Boolean = memoryScreenLambda6(expandedPathsDelegate).contains(file.path)
            composer.startReplaceGroup(1736470964)
            // The file is compared by identity, not equals, so a new MemoryFile object with equal
            // content still rebuilds the handler.
            val openInvalid: Boolean = composer.changedInstance(viewModel) or composer.changedInstance(file)
            var openCache: Any? = composer.rememberedValue()
            if (openInvalid || openCache === Composer.Empty) {
                openCache = FileOpen(viewModel, file)
                composer.updateRememberedValue(openCache)
            }
            val onClick: Function0<Unit> = openCache as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(1736473572)
            // Only the file instance matters; deleteFileDelegate is fixed for this instance.
            val deleteInvalid: Boolean = composer.changedInstance(file)
            var deleteCache: Any? = composer.rememberedValue()
            if (deleteInvalid || deleteCache === Composer.Empty) {
                deleteCache = FileDelete(file, deleteFileDelegate)
                composer.updateRememberedValue(deleteCache)
            }
            val onDelete: Function0<Unit> = deleteCache as Function0<Unit>
            composer.endReplaceGroup()
            // Closes the outer group opened after reading the file; the inner groups are already
            // closed.
            MemoryFileItem(file, isExpanded, onClick, onDelete, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
