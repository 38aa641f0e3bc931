package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.LegacyMemory
import com.selvoria.app.ui.components.SectionHeader

internal class ShortTermLegacyHeader(
    private val shortTermLegacy: List<LegacyMemory>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Bit 16 set and bit 1 clear means no input changed. If the composer is also skipping, the
        // previous header is kept and nothing below runs.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                /* key = */ -1779310423,
                /* dirty1 = */ changed,
                /* dirty2 = */ -1,
                /* info = */ "com.selvoria.app.ui.screens.memory.MemoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MemoryScreen.kt:604)"
            )
        }
        // Header of the short-term legacy section with the number of entries
        SectionHeader(
            stringResource(R.string.memory_short_term_legacy, composer, 0),
            null,
            stringResource(R.string.memory_count_format, arrayOf<Any>(shortTermLegacy.size), composer, 0),
            null,
            composer,
            0,
            10
        )
        // Closes the trace section opened above, under the same check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
