/*
 * Builds the lazy-list item lambda for a provider row. It casts the indexed item to
 * OAuthProviderSpec, counts the accounts whose provider equals the spec's id, and renders
 * ProviderCard with an add callback. Reading accounts.value here makes the row recompose when the
 * account list changes. For example, two accounts whose provider equals p.id give accCount 2.
 */
package com.selvoria.app.ui.screens.aiconfig

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.selvoria.app.data.local.db.LocalOAuthAccountEntity
import com.selvoria.app.data.local.oauth.OAuthProviderSpec

/** 提供方列表条目：显示提供方卡片及其已连接账号数。 */
fun ProviderItemContent(
 items: List<Any?>,
 qwenFilePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
 vm: OAuthAccountsViewModel,
 accounts: State<List<LocalOAuthAccountEntity>>,
 apiKeyProvider: MutableState<OAuthProviderSpec?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
 val p = items.get(index) as OAuthProviderSpec
 val accCount = accounts.value.count { it.provider == p.id }
 // 仅在提供方、文件选择器或 vm 变化时重建回调
 val onAdd = remember(p, qwenFilePicker, vm) {
 ProviderCardAction(p, qwenFilePicker, vm, apiKeyProvider)
 }
 ProviderCard(p, accCount, onAdd)
}
