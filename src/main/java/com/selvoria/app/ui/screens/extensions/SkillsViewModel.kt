/*
 * Serves both the skills list screen and the storage screen. list holds all skills, files holds
 * the files of the last skill directory fetched, and editMarkdown holds the two Markdown texts the
 * form edits. Every write reloads the whole list on success. Skill files are addressed by skill
 * name, so getStorage first resolves an id to a name through the cached list.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillFileInfo
import com.selvoria.app.data.model.SkillRequest
import com.selvoria.app.R
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.installSkills
import com.selvoria.app.data.repository.createSkill
import com.selvoria.app.data.repository.deleteSkill
import com.selvoria.app.data.repository.listSkills
import com.selvoria.app.data.repository.readSkillFile
import com.selvoria.app.data.repository.skillFiles
import com.selvoria.app.data.repository.toggleSkill
import com.selvoria.app.data.repository.updateSkill
import com.selvoria.app.ui.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 技能页与技能存储页共用：列表、编辑中的 SKILL.md / reference.md、技能目录的文件。
 * 修改成功后整表重载。
 */
class SkillsViewModel : BaseViewModel() {
    private val _list = MutableStateFlow<List<Skill>>(emptyList())
    val list: StateFlow<List<Skill>> = _list.asStateFlow()

    /**
     * Shared by every storage view, so it keeps the previous skill's files until a new fetch
     * succeeds.
     */
    private val _files = MutableStateFlow<List<SkillFileInfo>>(emptyList())
    val files: StateFlow<List<SkillFileInfo>> = _files.asStateFlow()

    /** 表单里编辑的 SKILL.md 与 reference.md（打开已有技能时从它的目录读入）。 */
    private val _editMarkdown = MutableStateFlow("" to "")
    val editMarkdown: StateFlow<Pair<String, String>> = _editMarkdown.asStateFlow()

    init {
        load()
    }

    fun load() = launchResult(action = { unified.listSkills() }, onSuccess = { _list.value = it })

    /**
     * onDone runs before load, so the form closes before the refreshed list arrives. update below
     * uses the same order.
     */
    fun create(req: SkillRequest, onDone: () -> Unit) = launchResult(action = { unified.createSkill(req) }, onSuccess = { onDone(); load() })

    fun update(id: String, req: SkillRequest, onDone: () -> Unit) =
        launchResult(action = { unified.updateSkill(id, req) }, onSuccess = { onDone(); load() })

    fun delete(id: String) = launchResult(action = { unified.deleteSkill(id) }, onSuccess = { load() })

    /**
     * Only the id is sent; which way the flag flips is decided by the toggleSkill call, not here.
     */
    fun toggle(id: String) = launchResult(action = { unified.toggleSkill(id) }, onSuccess = { load() })

    /** 读入 [skill] 的两份 Markdown，再把它交给 [onLoaded]。 */
    fun loadDetail(skill: Skill, onLoaded: (Skill) -> Unit) = launchResult(
        action = { Resource.Success(readText(skill.name, "SKILL.md") to readText(skill.name, "reference.md")) },
        onSuccess = { _editMarkdown.value = it; onLoaded(skill) },
    )

    /** 安装 [url] 的技能包，提示装上的个数，再重载列表。 */
    fun install(url: String, overwrite: Boolean, enabled: Boolean, onDone: () -> Unit) = launchResult(
        action = { unified.installSkills(url.trim(), overwrite, enabled) },
        onSuccess = { showToast(string(R.string.skills_installed_count, it.size)); load(); onDone() },
    )

    /**
     * SkillsScreen calls this on dismiss and after a successful save, so a form opened later
     * without loadDetail starts with two empty texts.
     */
    fun cancelEdit() {
        _editMarkdown.value = "" to ""
    }

    /** 缺失的文件读作空文本（新技能可能没有 reference.md）。 */
    private suspend fun readText(name: String, path: String): String =
        (unified.readSkillFile(name, path) as? Resource.Success)?.data.orEmpty()

    /** 技能目录的文件；[id] 为技能 id 或技能名（skill_detail 路由带的是技能名）。 */
    fun getStorage(id: String) {
        // Looks the argument up as an id in the current list and falls back to using it as the
        // name. For example, with a skill id "42" named "web", both getStorage("42") and
        // getStorage("web") fetch "web". If the list has not loaded yet, an id passes through
        // unchanged as a name.
        val name = _list.value.firstOrNull { it.id == id }?.name ?: id
        // files is replaced only in onSuccess; otherwise the earlier list stays visible.
        launchResult(action = { unified.skillFiles(name) }, onSuccess = { _files.value = it })
    }

    /** 读取失败时 [onResult] 得到 null，错误写入 [error]。 */
    fun readFile(skillName: String, path: String, onResult: (String?) -> Unit) = launchResult(
        action = { unified.readSkillFile(skillName, path).also { if (it is Resource.Error) onResult(null) } },
        onSuccess = { onResult(it) },
    )
}
