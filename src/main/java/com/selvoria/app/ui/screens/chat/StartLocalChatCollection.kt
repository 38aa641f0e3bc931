package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 以已初始化的 job 调用 block；job 尚未赋值时按 lateinit 规则抛出异常。
 */
class StartLocalChatCollection(
	private val block: suspend (Job) -> Unit,
	private val job: () -> Job
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		// Reads the shared reference at call time, so the job must be assigned before invoking.
		block(job())
	}
}
