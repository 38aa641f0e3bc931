package com.selvoria.app.ui.navigation

import java.net.URLEncoder

/** 导航路由：二级页的路由常量与带 id 的路由构造。主 Tab 路由见 [bottomRoutes]。 */
object Routes {
    const val SETTINGS = "settings"
    const val STATE_HISTORY = "state_history"
    const val SYSTEM_SETTINGS = "system_settings"
    const val AI_CONFIG_CENTER = "ai_config_center"
    const val AI_CONFIG = "ai_config"
    const val AI_MODELS = "ai_models"
    const val AI_FAILOVER = "ai_failover"
    const val LOCAL_AI_MODELS = "local_ai_models"
    const val MODEL_PROXY = "model_proxy"
    const val OAUTH_ACCOUNTS = "oauth_accounts"
    const val MEMORY = "memory"
    const val FEATURE_SWITCHES = "feature_switches"
    const val DATA_MAINTENANCE = "data_maintenance"
    const val CONFIG_TRANSFER = "config_transfer"
    const val WEBDAV_BACKUP = "webdav_backup"
    const val ABOUT = "about"
    const val WENKU_LOGIN = "wenku_login"
    const val LICENSE = "license"
    const val PRIVACY = "privacy"
    const val EXTENSIONS = "extensions"
    const val ACHIEVEMENTS = "achievements"
    const val HOOKS = "hooks"
    const val TASK_CENTER = "task_center"
    const val WORKFLOWS = "workflows"
    const val KNOWLEDGE = "knowledge"
    const val SKILLS = "skills"
    const val TOOLS = "tools"
    const val MCP_SERVERS = "mcp_servers"
    const val CHANNELS = "channels"
    const val MESSAGE_FILTER = "message_filter"
    const val TTS_PLAYGROUND = "tts_playground"
    const val IMAGE_GENERATION_PLAYGROUND = "image_generation_playground"
    const val LOGIN_TOKENS = "login_tokens"
    const val API_KEYS = "api_keys"
    const val DB_PROFILE = "db_profile"

    fun chat(sessionId: String) = "chat/$sessionId"
    fun sessionDetail(sessionId: String) = "session/$sessionId"
    fun characterView(characterId: String) = "character_view/$characterId"
    fun character(characterId: String) = "character/$characterId"
    fun characterDetail(characterId: String) = character(characterId)
    fun worldBook(bookId: String) = "worldbook/$bookId"
    fun worldBookDetail(bookId: String) = worldBook(bookId)
    fun storyGraph(sessionId: String) = "story_graph/$sessionId"
    fun workspace(sessionId: String) = "workspace/$sessionId"
    fun skillDetail(skillId: String) = "skill_detail/${URLEncoder.encode(skillId, "UTF-8")}"
}
