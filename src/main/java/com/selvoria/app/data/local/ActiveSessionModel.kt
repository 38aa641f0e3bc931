package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalAiModelEntity

/** 获取当前激活模型；未设置时返回 null。 */
suspend fun LocalRepository.activeSessionModel(): LocalAiModelEntity? =
    aiModelDao.getActive()
