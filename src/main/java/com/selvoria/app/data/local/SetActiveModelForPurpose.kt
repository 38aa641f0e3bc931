package com.selvoria.app.data.local

/**
 * 按用途切换激活模型：空白用途按 "chat" 处理；
 * 目标模型的 purpose 与目标用途不同时先改写，再将其设为该用途的激活模型。
 */
suspend fun LocalRepository.setActiveModelForPurpose(purpose: String, id: String) {
    // Blank purpose becomes "chat"; an unknown id skips the purpose rewrite but still goes to
    // setActiveForPurpose.
    val target = purpose.ifBlank { "chat" }
    // ① 目标模型的用途对齐到目标用途
    aiModelDao.getById(id)?.let { current ->
        if (current.purpose != target) aiModelDao.upsert(current.copy(purpose = target))
    }
    // ② 把目标模型设为该用途的激活模型
    aiModelDao.setActiveForPurpose(id, target)
}
