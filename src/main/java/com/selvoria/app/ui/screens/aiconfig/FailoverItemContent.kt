package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Suppress("LongParameterList")
internal class FailoverItemContent(
    private val items: List<FailoverQueueItem>,
    private val vm: FailoverQueueViewModel,
    private val queueState: State<List<FailoverQueueItem>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // 回调按 vm 与 index/item 记忆，键变化时重新创建。
        val onMoveUp = remember(vm, index) { { vm.moveUp(index) } }
        val onMoveDown = remember(vm, index) { { vm.moveDown(index) } }
        val onRemove = remember(vm, item) { { vm.removeModel(item) } }
        val openDetail = remember(vm, item) { { vm.openDetail(item.id) } }
        // Move up is off for the first item and move down for the last, both judged on the items
        // list that the row was read from (queueState may already hold a newer list). With three
        // items, index 2 gets move down disabled.
        FailoverModelCard(
            item,
            index > 0,
            index < items.lastIndex,
            onMoveUp,
            onMoveDown,
            onRemove,
            openDetail,
        )
    }
}
