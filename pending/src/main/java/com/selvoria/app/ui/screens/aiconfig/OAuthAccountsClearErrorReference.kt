package com.selvoria.app.ui.screens.aiconfig

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OAuthAccountsClearErrorReference(receiver: Any) : FunctionReferenceImpl(
    0, receiver, OAuthAccountsViewModel::class.java, "clearError", "clearError()V", 0
), Function0<Unit> {
    /**
     * The receiver must be an OAuthAccountsViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as OAuthAccountsViewModel).clearError()
    }
}
