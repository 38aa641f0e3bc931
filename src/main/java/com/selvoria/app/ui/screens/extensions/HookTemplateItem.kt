/*
 * Draws one row of a lazy list of hook templates. The row index picks a template from items, and
 * that template is shown in a full-width glass card with the pick callback passed through.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selvoria.app.ui.components.GlassCard

internal class HookTemplateItem(private val items: List<HookTemplate>, private val onPick: (HookTemplate) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list must have items.size rows.
        val template = items[index]
        GlassCard(Modifier.fillMaxWidth(), 14) {
            HookTemplateContent(template, onPick)
        }
    }
}
