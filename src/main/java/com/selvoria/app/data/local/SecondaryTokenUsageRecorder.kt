package com.selvoria.app.data.local

/**
 * 以方法引用的形式交出 [LocalRepository.recordSecondaryTokenUsage]，
 * 供次级 AI 调用点记录用量。
 */
fun LocalRepository.secondaryTokenUsageRecorder(): (String, String, String, Int, Int) -> Unit =
    this::recordSecondaryTokenUsage
