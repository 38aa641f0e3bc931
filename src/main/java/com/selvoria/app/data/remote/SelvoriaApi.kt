package com.selvoria.app.data.remote

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.LoginResponse
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.RandomCharacterIdea
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** 远端后端的 HTTP 接口（服务器模式）。 */
interface SelvoriaApi {
    @GET("api/skills/{name}/storage")
    suspend fun getSkillStorageConfig(@Path("name") name: String): JsonObject

    @PUT("api/skills/{name}/reference")
    suspend fun saveSkillReference(@Path("name") name: String, @Body body: Map<String, String>): JsonObject

    @PUT("api/skills/{name}/markdown")
    suspend fun saveSkillMarkdown(@Path("name") name: String, @Body body: Map<String, String>): JsonObject

    /** body: {username, password}。 */
    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, String>): LoginResponse

    @GET("api/sessions")
    suspend fun listSessions(): List<Session>

    @GET("api/sessions/{id}")
    suspend fun getSession(@Path("id") id: String): Session

    @POST("api/sessions")
    suspend fun createSession(@Body req: CreateSessionRequest): Session

    /** 只改 [changes] 里的字段（Session 的 JSON 字段名）。 */
    @PATCH("api/sessions/{id}")
    suspend fun updateSession(@Path("id") id: String, @Body changes: Map<String, @JvmSuppressWildcards Any?>): Session

    @DELETE("api/sessions/{id}")
    suspend fun deleteSession(@Path("id") id: String)

    @GET("api/sessions/{id}/messages")
    suspend fun listMessages(@Path("id") sessionId: String): List<Message>

    @POST("api/sessions/{id}/messages")
    suspend fun appendMessage(@Path("id") sessionId: String, @Body message: Message): Message

    @DELETE("api/sessions/{id}/messages/{messageId}")
    suspend fun deleteMessage(@Path("id") sessionId: String, @Path("messageId") messageId: String)

    @GET("api/characters")
    suspend fun listCharacters(): List<CharacterPreset>

    @GET("api/characters/{id}")
    suspend fun getCharacter(@Path("id") id: String): CharacterPreset

    @POST("api/characters")
    suspend fun createCharacter(@Body body: JsonElement): CharacterPreset

    @PUT("api/characters/{id}")
    suspend fun updateCharacter(@Path("id") id: String, @Body preset: CharacterPreset): CharacterPreset

    @DELETE("api/characters/{id}")
    suspend fun deleteCharacter(@Path("id") id: String)

    @GET("api/world-books")
    suspend fun listWorldBooks(): List<WorldBook>

    @GET("api/world-books/{id}")
    suspend fun getWorldBook(@Path("id") id: String): WorldBook

    @POST("api/world-books")
    suspend fun createWorldBook(@Body book: WorldBook): WorldBook

    @PUT("api/world-books/{id}")
    suspend fun updateWorldBook(@Path("id") id: String, @Body book: WorldBook): WorldBook

    @DELETE("api/world-books/{id}")
    suspend fun deleteWorldBook(@Path("id") id: String)

    @GET("api/world-books/{id}/entries")
    suspend fun listWorldBookEntries(@Path("id") bookId: String): List<WorldBookEntry>

    @POST("api/world-books/{id}/entries")
    suspend fun createWorldBookEntry(@Path("id") bookId: String, @Body entry: WorldBookEntry): WorldBookEntry

    @PUT("api/world-books/{id}/entries/{entryId}")
    suspend fun updateWorldBookEntry(@Path("id") bookId: String, @Path("entryId") entryId: String, @Body entry: WorldBookEntry): WorldBookEntry

    @DELETE("api/world-books/{id}/entries/{entryId}")
    suspend fun deleteWorldBookEntry(@Path("id") bookId: String, @Path("entryId") entryId: String)

    @GET("api/stats/tokens")
    suspend fun tokenStats(@Query("period") period: String): TokenStats

    @GET("api/stats/rankings")
    suspend fun tokenRankings(): TokenRankings

    /** {count}: characters whose affection reaches [threshold]. */
    @GET("api/stats/high-affection-characters")
    suspend fun highAffectionCharacters(@Query("threshold") threshold: Int): JsonObject

    @POST("api/characters/random-ideas")
    suspend fun randomCharacterIdeas(): List<RandomCharacterIdea>

    /** Writes a character card from {idea}; the card is not saved. */
    @POST("api/characters/generate")
    suspend fun generateCharacter(@Body body: Map<String, String>): CharacterPreset
}
