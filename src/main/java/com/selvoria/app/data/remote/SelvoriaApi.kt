package com.selvoria.app.data.remote

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/** 远端后端的 HTTP 接口（服务器模式）。 */
interface SelvoriaApi {
    @GET("api/skills/{name}/storage")
    suspend fun getSkillStorageConfig(@Path("name") name: String): JsonObject

    @PUT("api/skills/{name}/reference")
    suspend fun saveSkillReference(@Path("name") name: String, @Body body: Map<String, String>): JsonObject

    @PUT("api/skills/{name}/markdown")
    suspend fun saveSkillMarkdown(@Path("name") name: String, @Body body: Map<String, String>): JsonObject
}
