package com.selvoria.app.data.local.ai

fun browserScreenshotNeedsVision(args: Map<String, Any>): Boolean {
    val action = args["action"]?.toString()?.trim()?.lowercase().orEmpty()
    // Accepts a Boolean, or any value whose text is "true" in any case.
    val explicitAnalyze = args["analyze"] as? Boolean ?: args["analyze"]?.toString()?.equals("true", ignoreCase = true) == true
    // "understand_screenshot" always needs vision; "screenshot" needs it only with analyze.
    return action == "understand_screenshot" || (action == "screenshot" && explicitAnalyze)
}

fun browserScreenshotVisionQuestion(args: Map<String, Any>): String {
    return args["question"]?.toString()?.trim().orEmpty().ifBlank {
        "请分析当前浏览器截图，说明页面的主要视觉内容、图片、图表、布局，以及仅靠页面文本无法判断的信息。"
    }
}
