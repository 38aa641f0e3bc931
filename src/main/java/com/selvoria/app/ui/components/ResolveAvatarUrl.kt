package com.selvoria.app.ui.components

import com.selvoria.app.ServiceContainer

import java.io.File

/**
 * 把保存的头像/立绘值变成可加载的地址：带协议的（http、https、file、content、data）原样返回；
 * 本机存在的绝对路径转成 `file://`；其余视为服务器相对路径，拼在 `prefs.serverUrl` 之后。
 * 空值返回 null。
 */
fun resolveAvatarUrl(value: String?): String? {
    val v = value?.trim()
    if (v.isNullOrEmpty()) return null
    if (v.contains("://") || v.startsWith("data:")) return v
    if (File(v).let { it.isAbsolute && it.exists() }) return "file://$v"
    val base = ServiceContainer.prefs.serverUrl.trimEnd('/')
    return if (base.isEmpty()) v else base + "/" + v.trimStart('/')
}
