/*
 * Lays out the login-token screen: a top bar with refresh, new and revoke-all actions above the
 * token list, plus four dialogs. The delete dialog appears while `deleteTarget` holds a token, and
 * the revoke-all and new-token dialogs follow two local booleans. The created-token dialog appears
 * whenever the view model's `createdToken` is non-null. Confirming the new-token form closes it
 * and calls `create`. The raw token returned then shows in its own dialog with a copy button until
 * it is closed.
 */
package com.selvoria.app.ui.screens.extensions

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoria.app.R
import com.selvoria.app.data.model.LoginToken

/** 登录令牌页：列表（[LoginTokensScreenContent]）、新建（显示一次原文可复制）、吊销与全部吊销。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginTokensScreen(onNavigateBack: () -> Unit) {
    val vm: LoginTokensViewModel = viewModel()
    val context = LocalContext.current
    // Kept as a `State` object instead of a delegated var because it is handed to the list content
    // composable, which shares it with this screen.
    val deleteTarget = remember { mutableStateOf<LoginToken?>(null) }
    var showNew by remember { mutableStateOf(false) }
    var confirmRevokeAll by remember { mutableStateOf(false) }
    // These stay as `State` objects and are passed unread to the content composable, which reads
    // them itself.
    val tokens = vm.tokens.collectAsState()
    val loading = vm.loading.collectAsState()
    val error = vm.error.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.logintokens_title)) },
                navigationIcon = { NavigationIconContent(onNavigateBack)() },
                actions = {
                    IconButton(onClick = vm::load) { Icon(Icons.Filled.Refresh, stringResource(R.string.logintokens_refresh)) }
                    IconButton(onClick = { showNew = true }) { Icon(Icons.Filled.Add, stringResource(R.string.logintokens_new_token)) }
                    IconButton(onClick = { confirmRevokeAll = true }) { Icon(Icons.Filled.DeleteSweep, stringResource(R.string.logintokens_revoke_all)) }
                },
            )
        },
    ) { padding -> LoginTokensScreenContent(vm, tokens, loading, error, deleteTarget, padding) }

    // Confirming revokes the chosen token. `ConfirmDialog` clears `deleteTarget` through
    // `onDismiss` before calling `revoke`.
    deleteTarget.value?.let { token ->
        ConfirmDialog(R.string.logintokens_confirm_delete_title, stringResource(R.string.logintokens_delete_confirm_msg), { deleteTarget.value = null }) {
            vm.revoke(token)
        }
    }
    // Confirming revokes every token. The view model then logs the app out.
    if (confirmRevokeAll) {
        ConfirmDialog(R.string.logintokens_revoke_all_title, stringResource(R.string.logintokens_revoke_all_confirm_msg), { confirmRevokeAll = false }) {
            vm.revokeAll()
        }
    }
    // These `remember` calls sit inside the `if`, so `username` and `days` reset to empty and 30
    // each time the dialog is reopened.
    if (showNew) {
        var username by remember { mutableStateOf("") }
        var days by remember { mutableStateOf(30) }
        // Create closes the form and sends the username as typed; trimming is done in the view
        // model. An empty username is not blocked here.
        AlertDialog(
            onDismissRequest = { showNew = false },
            title = { Text(stringResource(R.string.logintokens_new_token_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        username, { username = it }, singleLine = true, label = { Text(stringResource(R.string.logintokens_username)) },
                        placeholder = { Text(stringResource(R.string.logintokens_username_placeholder)) },
                    )
                    Text(stringResource(R.string.logintokens_validity))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Only these four lengths can be picked. The default of 30 is one of them,
                        // so a chip always starts selected.
                        listOf(7, 30, 90, 365).forEach { d ->
                            FilterChip(selected = days == d, onClick = { days = d }, label = { Text(stringResource(R.string.logintokens_days_count, d)) })
                        }
                    }
                    Text(stringResource(R.string.logintokens_warning_msg), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
            },
            confirmButton = { TextButton(onClick = { showNew = false; vm.create(username, days) }) { Text(stringResource(R.string.common_create)) } },
            dismissButton = { TextButton(onClick = { showNew = false }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    // Shown while `createdToken` is non-null. Dismissing or tapping close calls
    // `closeCreatedToken`, which sets it back to null. Copying leaves the dialog open and only
    // shows a toast.
    vm.createdToken.collectAsState().value?.let { token ->
        AlertDialog(
            onDismissRequest = vm::closeCreatedToken,
            title = { Text(stringResource(R.string.logintokens_token_created_title)) },
            text = { Text(token) },
            confirmButton = {
                TextButton(onClick = { copyToClipboard(context, token); Toast.makeText(context, R.string.logintokens_token_copied, Toast.LENGTH_SHORT).show() }) {
                    Text(stringResource(R.string.logintokens_copy_token))
                }
            },
            dismissButton = { TextButton(onClick = vm::closeCreatedToken) { Text(stringResource(R.string.common_close)) } },
        )
    }
}

/**
 * Shared confirm dialog. `title` is a string resource id and `message` is already-resolved text.
 * The confirm button runs `onDismiss` first and then `onConfirm`, so the dialog closes before the
 * action starts.
 */
@Composable
private fun ConfirmDialog(title: Int, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text(stringResource(R.string.common_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
