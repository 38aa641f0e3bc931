/*
 * Builds the OAuth accounts screen body as a lazy column: an intro item, one card per provider
 * from LocalOAuthProviders.getAll(), then, only when accounts exist, a section header and one row
 * per connected account, and a bottom spacer. Providers are keyed by spec id and accounts by
 * entity id through the key and content-type helper classes. The apiKeyProvider and deleteTarget
 * state holders belong to the caller and are passed to the item content classes. The loading
 * overlay is emitted after the list.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.local.db.LocalOAuthAccountEntity
import com.selvoria.app.data.local.oauth.LocalOAuthProviders
import com.selvoria.app.data.local.oauth.OAuthProviderSpec
import com.selvoria.app.ui.components.LoadingOverlay
import com.selvoria.app.ui.components.SectionHeader

internal class OAuthAccountsScreenContent(
    private val accounts: androidx.compose.runtime.State<List<LocalOAuthAccountEntity>>,
    private val qwenFilePicker: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, android.net.Uri?>,
    private val vm: OAuthAccountsViewModel,
    private val apiKeyProvider: MutableState<OAuthProviderSpec?>,
    private val deleteTarget: MutableState<LocalOAuthAccountEntity?>,
    private val loading: androidx.compose.runtime.State<Boolean>,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The incoming paddingValues are applied first, then a 16dp horizontal inset inside them.
        val f = Modifier.fillMaxSize()
            .padding(paddingValues)
            .padding(horizontal = 16.dp, vertical = 0.dp)
        val spacedBy = Arrangement.spacedBy(12.dp)
        // The list content is rebuilt only when the accounts, the file picker or the view model change
        val function: Function1<LazyListScope, Unit> = remember(accounts, qwenFilePicker, vm) {
            { lazyListScope: LazyListScope ->
                lazyListScope.item { OAuthAccountsIntro(vm) }
                val listAll = LocalOAuthProviders.getAll()
                // Provider ids serve as lazy item keys, so they must be unique across getAll(),
                // because LazyColumn rejects duplicate keys.
                val providerKey: (Any?) -> Any = { (it as OAuthProviderSpec).id }
                lazyListScope.items(
                    listAll.size,
                    ProviderItemKey(providerKey, listAll),
                    ProviderItemContentType(ProviderNullContentType, listAll),
                ) { index -> ProviderItemContent(listAll, qwenFilePicker, vm, accounts, apiKeyProvider)(this, index) }
                // accounts.value is read inside the content lambda rather than when it is
                // remembered, so every run of the lambda sees the current list.
                val listValue: List<LocalOAuthAccountEntity> = accounts.value
                // With zero accounts the header and account rows are skipped, leaving only the
                // intro, the provider cards and the spacer.
                if (!listValue.isEmpty()) {
                    lazyListScope.item { SectionHeader("已连接账号") }
                    val accountKey: (Any?) -> Any = { (it as LocalOAuthAccountEntity).id }
                    lazyListScope.items(
                        listValue.size,
                        AccountItemKey(accountKey, listValue),
                        AccountItemContentType(AccountNullContentType, listValue),
                    ) { index -> AccountItemContent(listValue, vm, deleteTarget)(this, index) }
                }
                lazyListScope.item { Spacer(Modifier.height(24.dp)) }
                // The explicit Unit matches the declared Function1<LazyListScope, Unit> type.
                Unit
            }
        }
        LazyColumn(f, verticalArrangement = spacedBy, content = function)
        // Reading loading.value here makes this function recompose when the loading flag changes.
        LoadingOverlay(loading.value)
    }
}
