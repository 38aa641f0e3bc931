package com.selvoria.app.ui.screens.aiconfig

/** The error banner's dismiss action: `vm::clearError`. */
internal class OAuthAccountsClearErrorReference(private val vm: OAuthAccountsViewModel) : () -> Unit {
    override fun invoke() {
        vm.clearError()
    }
}
