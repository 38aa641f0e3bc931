package com.selvoria.app.data.local

/** 还原后的一页：JPEG 字节与像素尺寸。 */
class LocalJmPageImage(val jpegBytes: ByteArray, val width: Int, val height: Int)
