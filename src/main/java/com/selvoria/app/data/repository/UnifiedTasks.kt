/*
 * Task-center operations. Each one hands the same arguments to the data.local function of the same
 * name in the onLocal branch, or to the API method through call in the onRemote branch. No
 * function here adds logic of its own, so both modes return the same Resource types.
 */
package com.selvoria.app.data.repository

import com.selvoria.app.data.local.createTask
import com.selvoria.app.data.local.deleteTask
import com.selvoria.app.data.local.listTasks
import com.selvoria.app.data.local.resetTaskStatistics
import com.selvoria.app.data.local.runTask
import com.selvoria.app.data.local.toggleTask
import com.selvoria.app.data.local.updateTask
import com.selvoria.app.data.model.TaskItem
import com.selvoria.app.data.model.TaskRequest

// 任务中心：本地模式存 Room、由 WorkManager 调度，服务器模式走 api/tasks。

suspend fun UnifiedRepository.listTasks(): Resource<List<TaskItem>> =
    either(onLocal = { listTasks() }, onRemote = { call { listTasks() } })

suspend fun UnifiedRepository.createTask(req: TaskRequest): Resource<TaskItem> =
    either(onLocal = { createTask(req) }, onRemote = { call { createTask(req) } })

/**
 * id names the stored task and req carries the full new definition; both are passed through
 * unchanged.
 */
suspend fun UnifiedRepository.updateTask(id: String, req: TaskRequest): Resource<TaskItem> =
    either(onLocal = { updateTask(id, req) }, onRemote = { call { updateTask(id, req) } })

suspend fun UnifiedRepository.deleteTask(id: String): Resource<Unit> =
    either(onLocal = { deleteTask(id) }, onRemote = { call { deleteTask(id) } })

/**
 * Returns the updated TaskItem, so callers can replace the row without reloading the list.
 */
suspend fun UnifiedRepository.toggleTask(id: String): Resource<TaskItem> =
    either(onLocal = { toggleTask(id) }, onRemote = { call { toggleTask(id) } })

/** 立即运行一次，等它结束；返回带运行结果的任务。 */
suspend fun UnifiedRepository.runTask(id: String): Resource<TaskItem> =
    either(onLocal = { runTask(id) }, onRemote = { call { runTask(id) } })

/**
 * Like toggleTask, this returns the TaskItem after the reset rather than Unit.
 */
suspend fun UnifiedRepository.resetTaskStatistics(id: String): Resource<TaskItem> =
    either(onLocal = { resetTaskStatistics(id) }, onRemote = { call { resetTaskStatistics(id) } })
