/*
 * Keeps a process-wide log that mirrors each message to logcat and to a bounded in-memory deque
 * guarded by its own monitor.
 */
package com.selvoria.app.data.local

import android.util.Log
import java.time.Instant

/**
 * 本地模式的日志：写入 logcat，同时在内存里留最近 [MAX_RECORDS] 条，供 AI 模型页的日志对话框和
 * 会话页的仪表盘读取。
 */
object LocalLogger {
    /** [time] 为 ISO-8601 文本，[level] 为 "I"/"W"/"E"。 */
    data class Record(val time: String, val level: String, val tag: String, val message: String)

    private const val MAX_RECORDS = 500
    /**
     * Oldest records sit at the front. Readers get a reversed copy, so they never hold the live
     * deque.
     */
    private val records = ArrayDeque<Record>()

    fun i(tag: String, message: String) = add("I", tag, message, null)

    fun w(tag: String, message: String, t: Throwable? = null) = add("W", tag, message, t)

    fun e(tag: String, message: String, t: Throwable? = null) = add("E", tag, message, t)

    /** 最新的在前。 */
    fun listLogs(): List<Record> = synchronized(records) { records.reversed() }

    fun clear() = synchronized(records) { records.clear() }

    private fun add(level: String, tag: String, message: String, t: Throwable?) {
        // A throwable adds its message, or its class name when the message is null.
        val text = if (t == null) message else "$message: ${t.message ?: t.javaClass.simpleName}"
        when (level) {
            "I" -> Log.i(tag, text)
            "W" -> Log.w(tag, text)
            else -> Log.e(tag, text)
        }
        synchronized(records) {
            records.addLast(Record(Instant.now().toString(), level, tag, text))
            // Once 500 is exceeded, the oldest records are dropped from the front.
            while (records.size > MAX_RECORDS) records.removeFirst()
        }
    }
}
