/*
 * Initializes the shared ServiceContainer once per process before any activity runs, registers
 * ChatNotifier for activity lifecycle callbacks, and supplies a default WorkManager configuration
 * for on-demand initialization.
 */
package com.selvoria.app

import android.app.Application
import androidx.work.Configuration
import com.selvoria.app.notification.ChatNotifier

/**
 * 应用入口：启动时用应用 Context 初始化 [ServiceContainer]。
 * WorkManager 按需初始化（清单里没有 androidx.startup 的初始化器），配置由这里提供。
 */
class SelvoriaApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        ServiceContainer.init(this)
        registerActivityLifecycleCallbacks(ChatNotifier)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
