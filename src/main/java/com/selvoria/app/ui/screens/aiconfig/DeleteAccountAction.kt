/*
 * Invoking this callback writes its account into the shared deleteTarget state, and nothing is
 * deleted here.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.runtime.MutableState

import com.selvoria.app.data.local.db.LocalOAuthAccountEntity

/** 删除账号 —— 记下待删除的账号。 */

 internal class DeleteAccountAction(
 private val account: LocalOAuthAccountEntity,
 private val deleteTarget: MutableState<LocalOAuthAccountEntity?>,
 ) : () -> Unit {
 override fun invoke() {
 deleteTarget.value = account
 }
 }
