package com.selvoria.app.data.local

import kotlin.coroutines.cancellation.CancellationException

/**
 * 给定一组图片，通过视觉队列把每张图描述成文字。
 *
 * - 串行调用；单张失败不阻断后续图片。
 * - 任何图识别失败统一回退同一条桩文本。
 *
 * @param images Pair(图片, 附件名)。
 * @return 与 images 等长的描述列表。
 */
suspend fun LocalRepository.resolveImagesViaQueue(
    images: List<Pair<String, String>>
): List<String> {
    if (images.isEmpty()) return emptyList()
    val out = ArrayList<String>(images.size)
    for ((image, original) in images) {
        // A failure becomes the fixed stub, keeping one entry per image in input order; a
        // cancellation still cancels.
        val desc = runCatching { describeImageViaQueue(image) }.getOrElse {
            if (it is CancellationException) throw it
            "[视觉识别失败] 视觉识别异常，不得猜测图片内容。"
        }
        // Blank names get no label.
        val label = if (original.isNullOrBlank()) desc else "【附件: $original】\n$desc"
        out.add(label)
    }
    return out
}
