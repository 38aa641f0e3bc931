package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Search box list item; every change is forwarded to the view model.
internal class MemorySearchField(
    private val viewModel: MemoryViewModel,
    private val searchQuery: State<String>,
) : Function3<LazyItemScope, Composer, Int, Unit> { override fun invoke(item: LazyItemScope, c: Composer, r: Int) {

    // When the change flags report nothing new and the composer allows skipping, the earlier
    // output is kept and no field is emitted this pass.
    if ((r and 0x11) == 16 && c.skipping) {
        c.skipToGroupEnd()
        return
    }
    // Trace start and end are both gated on the same check, so each start has a matching end.
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1002469782, r, -1, "com.selvoria.app.ui.screens.memory.MemoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MemoryScreen.kt:517)")
    }
    // The field shows the state value, not what was typed, so input appears only after
    // setSearchQuery updates searchQuery.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = {
            viewModel.setSearchQuery(it) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        placeholder = `ComposableSingletons$MemoryScreenKt`.INSTANCE.`getLambda-8$app_release`(),
        leadingIcon = `ComposableSingletons$MemoryScreenKt`.INSTANCE.`getLambda-9$app_release`(),
        trailingIcon = androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(606797709, true, SearchFieldTrailing(viewModel, searchQuery), c, 54),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
            cursorColor = MaterialTheme.colorScheme.primary
        )
    )
    // Closes the trace event opened above.
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
    }
}
}
