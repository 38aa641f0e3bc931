/*
 * Room access to stored MCP server rows: they are read in id order or by id, written whole by
 * primary key, and their connection state is updated on its own.
 */
package com.selvoria.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface McpServerDao {
    @Query("SELECT * FROM local_mcp_servers ORDER BY id ASC")
    suspend fun listAll(): List<LocalMcpServerEntity>

    @Query("SELECT * FROM local_mcp_servers WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): LocalMcpServerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(server: LocalMcpServerEntity)

    @Query("DELETE FROM local_mcp_servers WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Sets only the three connection columns, so settings saved through upsert stay as they are;
     * an id with no row changes nothing.
     */
    @Query(
        """
        UPDATE local_mcp_servers
        SET connected = :connected,
            tool_count = :toolCount,
            last_connected_at = :lastConnectedAt
        WHERE id = :id
        """
    )
    suspend fun setRuntimeState(
        id: String,
        connected: Boolean,
        toolCount: Int,
        lastConnectedAt: String
    )
}
