/*
 * Passes a skill tool name and its argument map straight to executeLocalSkillTool.
 */
package com.selvoria.app.data.local

private fun LocalRepository.callLocalSkillTool(
    name: String,
    arguments: Map<String, Any?>
): Map<String, Any?> = executeLocalSkillTool(name, arguments)
