package com.selvoria.app.data.local

// 视觉识别失败标记前缀。
const val VISION_FAILURE_MARKER = "[视觉识别失败] "
