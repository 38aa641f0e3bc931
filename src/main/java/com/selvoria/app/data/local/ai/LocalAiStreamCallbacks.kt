package com.selvoria.app.data.local.ai

/** 流式调用的片段回调：开始、推理片段、正文片段；不需要的留默认空实现。 */
class LocalAiStreamCallbacks(
    val onStart: () -> Unit = {},
    val onReasoningChunk: (String) -> Unit = {},
    val onContentChunk: (String) -> Unit = {},
)
