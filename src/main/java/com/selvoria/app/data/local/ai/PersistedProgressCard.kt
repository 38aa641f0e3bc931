package com.selvoria.app.data.local.ai

import com.selvoria.app.data.model.ThinkingCard

/** 存进消息的形式：步骤详情截到 2000 字，仍在运行的卡片记为中断（重新打开时它不会再更新）。 */
fun ThinkingCard.toPersistedProgressCard(): ThinkingCard = copy(
    status = if (status == "running") "interrupted" else status,
    steps = steps.map { it.copy(detail = it.detail?.take(2000)) },
)
