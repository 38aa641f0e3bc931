package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity

/** 设置主页卡片（服务器模式）：应用锁、数据维护与 WebDAV 备份。 */
internal class SettingsServerAdvancedCard(
    private val pendingAppLock: MutableState<Boolean?>,
    private val activity: FragmentActivity,
    private val context: Context,
    private val appLockPrompt: BiometricPrompt,
    private val onNavigate: (String) -> Unit,
    private val appLockEnabled: MutableState<Boolean>,
    private val appLock: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        SettingsAdvancedSectionBasic(pendingAppLock, activity, context, appLockPrompt, onNavigate, appLockEnabled, appLock)
    }
}
