/*
 * A no-argument callback that hands its account to the view model's editModels.
 */
package com.selvoria.app.ui.screens.aiconfig

import com.selvoria.app.data.local.db.LocalOAuthAccountEntity

/**
 * 编辑账号 —— 编辑该账号的可用模型。
 */

 internal class EditAccountAction(
 private val vm: OAuthAccountsViewModel,
 private val account: LocalOAuthAccountEntity,
 ) : () -> Unit {
 override fun invoke() {
 vm.editModels(account)
 }
 }
