package com.selvoria.app

import android.app.Application

/** 应用入口：启动时用应用 Context 初始化 [ServiceContainer]。 */
class SelvoriaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ServiceContainer.init(this)
    }
}
