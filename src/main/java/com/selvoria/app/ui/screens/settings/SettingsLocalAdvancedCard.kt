/*
 * Adapts SettingsAdvancedSectionFull to the card call style by holding its arguments and passing
 * them on in the same order. The MutableState fields are shared with the caller, so changes made
 * inside show up there.
 */
package com.selvoria.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity

/** 设置主页卡片（本地模式）：应用锁与四个高级入口（功能开关与配置迁移作用于本机的设置与模型配置）。 */
internal class SettingsLocalAdvancedCard(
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
        SettingsAdvancedSectionFull(pendingAppLock, activity, context, appLockPrompt, onNavigate, appLockEnabled, appLock)
    }
}
