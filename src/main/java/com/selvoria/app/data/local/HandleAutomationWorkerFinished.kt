/*
 * Reschedules or clears an automation target after its worker finishes, choosing the branch by the
 * type string. Tasks and workflows that are still schedulable are rescheduled with replaceExisting
 * set, and the rest get their next-run time cleared. Proactive sessions are rescheduled only when
 * they are still eligible. Unknown types and missing ids do nothing.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonParser

internal suspend fun LocalRepository.handleAutomationWorkerFinished(type: String, targetId: String) {
    when (type) {
        "task" -> {
            val task = db.taskDao().getById(targetId) ?: return
            if (task.enabled) {
                scheduleTask(task, replaceExisting = true)
            } else {
                db.taskDao().updateNextRun(task.id, null)
            }
        }

        "workflow" -> {
            val workflow = db.workflowDao().getById(targetId) ?: return
            // Only enabled workflows whose trigger is "cron", in any letter case, recur; every
            // other workflow gets a null next run.
            if (workflow.enabled && workflow.trigger.equals("cron", ignoreCase = true)) {
                scheduleWorkflow(workflow, replaceExisting = true)
            } else {
                db.workflowDao().updateNextRun(workflow.id, null)
            }
        }

        "proactive" -> {
            val session = sessionDao.getById(targetId) ?: return
            // Malformed JSON, a missing field or a non-boolean value all count as disabled.
            val enabled = session.proactiveChat?.let { raw ->
                runCatching { JsonParser.parseString(raw).asJsonObject }
                    .getOrNull()
                    ?.get("enabled")
                    ?.let { value ->
                        runCatching { value.asBoolean }.getOrNull()
                    }
            } == true
            // Nothing is cleared here, so archived, group-mode or disabled sessions are simply not
            // rescheduled.
            if (enabled && !session.archived && !session.sessionMode.equals("group", ignoreCase = true)) {
                scheduleProactiveSession(session, replaceExisting = true)
            }
        }
    }
}
