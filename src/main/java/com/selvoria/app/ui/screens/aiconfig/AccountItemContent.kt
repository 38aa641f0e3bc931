package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selvoria.app.data.local.db.LocalOAuthAccountEntity

/** 已连接账号列表条目：显示账号卡片及编辑、删除操作。 */
fun AccountItemContent(
 items: List<Any?>,
 vm: OAuthAccountsViewModel,
 deleteTarget: MutableState<LocalOAuthAccountEntity?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
 val a = items.get(index) as LocalOAuthAccountEntity
 val onEdit = remember(vm, a) { EditAccountAction(vm, a) }
 val onDelete = remember(a) { DeleteAccountAction(a, deleteTarget) }
 ConnectedAccountCard(
 account = a,
 onEdit = onEdit,
 onDelete = onDelete
 )
}
