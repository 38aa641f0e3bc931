package com.selvoria.app.data.repository

import com.selvoria.app.data.local.listStateSnapshots
import com.selvoria.app.data.model.StateSnapshot

// 状态历史：本地模式读 local_state_snapshots，服务器模式走 api/sessions/{id}/state-snapshots。

suspend fun UnifiedRepository.listStateSnapshots(sessionId: String): Resource<List<StateSnapshot>> =
    either(onLocal = { listStateSnapshots(sessionId) }, onRemote = { call { listStateSnapshots(sessionId) } })
