/*
 * Enumerates the seven kinds of content a segment can hold.
 */
package com.selvoria.app.ui.screens.chat

/**
 * 消息片段类型
 */
enum class SegmentType {
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO,
    TXT,
    HTML,
    FILE
}
