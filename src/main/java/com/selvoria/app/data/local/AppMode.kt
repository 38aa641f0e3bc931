package com.selvoria.app.data.local

/** 运行模式：本地模式在手机上完成一切；服务器模式连接远端后端。 */
enum class AppMode { LOCAL, SERVER }
