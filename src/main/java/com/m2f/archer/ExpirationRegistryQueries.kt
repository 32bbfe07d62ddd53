/*
 * Gives typed access to the ExpirationRegistry table through a SqlDriver: a lookup by key and
 * hash, an upsert and a delete. Writes are suspending and, once finished, notify listeners
 * registered under the "ExpirationRegistry" table name, so live lookup queries re-run. Lookups are
 * lazy Query objects that bind their arguments only when executed.
 */
package com.m2f.archer

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ExpirationRegistryQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Since the query selects every column, the cursor is read by position (key, hash, name,
   * instant, whenCreated), and each value is asserted non-null.
   */
  public fun <T : Any> getInstant(
    key: String,
    hash: Long,
    mapper: (
      key: String,
      hash: Long,
      name: String,
      instant: String,
      whenCreated: String,
    ) -> T,
  ): Query<T> = GetInstantQuery(key, hash) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun getInstant(key: String, hash: Long): Query<ExpirationRegistry> = getInstant(key,
      hash) { key_, hash_, name, instant, whenCreated ->
    ExpirationRegistry(
      key = key_,
      hash = hash_,
      name = name,
      instant = instant,
      whenCreated = whenCreated
    )
  }

  public suspend fun insertInstant(
    key: String,
    hash: Long,
    name: String,
    instant: String,
    whenCreated: String,
  ) {
    // INSERT OR REPLACE overwrites a row that clashes with a table constraint instead of failing.
    driver.execute(
      identifier = 657443409,
          sql = """
          |INSERT OR REPLACE INTO ExpirationRegistry(key, hash, name, instant, whenCreated)
          |VALUES (?, ?, ?, ?, ?)
          """.trimMargin(),
      parameters = 5,
          binders = {
      bindString(0, key)
      bindLong(1, hash)
      bindString(2, name)
      bindString(3, instant)
      bindString(4, whenCreated)
      },
    ).await()
    // Notification follows the awaited write, so re-run queries see the new row.
    notifyQueries(657443409) { emit -> emit("ExpirationRegistry") }
  }

  public suspend fun deleteInstant(key: String, hash: Long) {
    driver.execute(
      identifier = 964178719,
          sql = "DELETE FROM ExpirationRegistry WHERE key = ? AND hash = ?",
      parameters = 2,
          binders = {
      bindString(0, key)
      bindLong(1, hash)
      },
    ).await()
    notifyQueries(964178719) { emit -> emit("ExpirationRegistry") }
  }

  /**
   * Listeners attach to the whole table, so any change to it, not just a matching row, triggers a
   * refresh.
   */
  private inner class GetInstantQuery<out T : Any>(
    public val key: String,
    public val hash: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpirationRegistry", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpirationRegistry", listener = listener)
    }

    /**
     * Binder indices are zero-based, matching the placeholder order key, hash.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier = -278830878,
        sql = "SELECT * FROM ExpirationRegistry WHERE key = ? AND hash = ?",
        mapper = mapper, parameters = 2, binders = {
      bindString(0, key)
      bindLong(1, hash)
      })

    override fun toString(): String = "ExpirationRegistry.sq:getInstant"
  }
}
