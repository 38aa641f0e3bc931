package com.selvoria.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.selvoria.app.data.local.db.SelvoriaDatabase
import java.time.Instant

// 视觉识别失败标记前缀。
const val VISION_FAILURE_MARKER = "[视觉识别失败] "

/**
 * 本地模式的数据与能力中心：Room 数据库、应用文件与 AI 引擎。
 * 各功能以分文件的扩展函数实现（LocalRepositoryXxx.kt 等）。
 */
class LocalRepository(context: Context, val db: SelvoriaDatabase = SelvoriaDatabase.build(context)) {
    val appContext: Context? = context.applicationContext
    val gson = Gson()

    val sessionDao get() = db.sessionDao()
    val messageDao get() = db.messageDao()
    val characterDao get() = db.characterDao()
    val worldBookDao get() = db.worldBookDao()
    val aiModelDao get() = db.aiModelDao()

    /** 数据库里的时间都以 ISO-8601 文本保存。 */
    fun nowIso(): String = Instant.now().toString()
}
