/*
 * Maps each selectable size to the "WxH" string passed to `generateImages` and to its display
 * label.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.annotation.StringRes
import com.selvoria.app.R

/** 生图尺寸：[size] 是发给图片接口的 "宽x高"。 */
enum class ImageSizeOption(val size: String, @StringRes val label: Int) {
    SQUARE("1024x1024", R.string.imggen_size_square),
    PORTRAIT("1024x1792", R.string.imggen_size_portrait),
    LANDSCAPE("1792x1024", R.string.imggen_size_landscape),
}
