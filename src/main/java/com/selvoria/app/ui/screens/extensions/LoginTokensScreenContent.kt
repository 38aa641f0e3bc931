/*
 * Lays out the login-token list area from the passed State holders: an empty-state message, or a
 * scrolling list with an optional error banner above the token rows, plus a loading overlay.
 * Deleting a row only stores that token in deleteTarget; confirming and removing it is left to
 * whoever observes that state.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R
import com.selvoria.app.data.model.LoginToken
import com.selvoria.app.ui.components.EmptyState
import com.selvoria.app.ui.components.LoadingOverlay

/** 登录令牌管理 - 内容区布局 */
@Composable
internal fun LoginTokensScreenContent(
    vm: LoginTokensViewModel,
    tokens: State<List<LoginToken>>,
    loading: State<Boolean>,
    error: State<String?>,
    deleteTarget: MutableState<LoginToken?>,
    padding: PaddingValues,
) {
    // The overlay is drawn last inside this Box, so it sits above both the list and the empty
    // state.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(padding), contentAlignment = Alignment.TopStart) {
        // The empty state waits until loading ends, so an initial load shows the overlay instead
        // of "no tokens"; an error shows the banner instead.
        if (tokens.value.isEmpty() && !loading.value && error.value == null) {
            EmptyState(stringResource(R.string.logintokens_empty_title), stringResource(R.string.logintokens_empty_hint))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The banner is the first list item, so it scrolls with the rows. It also shows
                // when there are no tokens, because any error keeps the list branch active.
                error.value?.let { msg ->
                    item { LoginTokensErrorBanner(msg) { vm.clearError() } }
                }
                // Lazy list keys must be unique, so two tokens with the same tokenHash would make
                // the list fail.
                items(tokens.value, key = { it.tokenHash }) { token ->
                    val onDelete = remember(token) {
                        {
                            deleteTarget.value = token
                        }
                    }
                    // remember(token) keeps one callback per token across recompositions, so the
                    // row gets a new lambda only when its token changes.
                    LoginTokenItem(token, onDelete)
                }
            }
        }
        // A reload with rows present shows no overlay. For example, loading with 3 tokens keeps
        // the list visible, and only loading with 0 tokens shows the overlay.
        LoadingOverlay(loading.value && tokens.value.isEmpty())
    }
}
