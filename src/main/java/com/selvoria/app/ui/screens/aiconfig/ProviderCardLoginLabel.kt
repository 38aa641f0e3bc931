/*
 * Chooses the provider card's login button text from the provider's login mode: API key entry and
 * credential import each get their own label, and every other mode shows the generic login label.
 */
package com.selvoria.app.ui.screens.aiconfig

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selvoria.app.data.local.oauth.OAuthLoginMode
import com.selvoria.app.data.local.oauth.OAuthProviderSpec

internal class ProviderCardLoginLabel(private val provider: OAuthProviderSpec) {
    @Composable
    operator fun invoke(button: RowScope) {
        val string = when (provider.loginMode) {
            OAuthLoginMode.API_KEY -> "输入 Key"
            OAuthLoginMode.QWEN_CREDENTIAL_IMPORT -> "导入"
            else -> "登录"
        }
        Text(
            string,
        )
    }
}
