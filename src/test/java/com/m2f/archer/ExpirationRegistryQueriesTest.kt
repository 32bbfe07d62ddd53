/*
 * Tests the registry queries on an in-memory SQLite database: migration keeping rows, replacement
 * on matching key and hash, null for missing rows, mapper column order, targeted deletes and when
 * listeners fire. withSchema creates the tables before every body.
 */
package com.m2f.archer

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.m2f.archer.sqldelight.database.Schema
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

public class ExpirationRegistryQueriesTest {
  private val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
  private val queries = ExpirationRegistryQueries(driver)

  /**
   * Name and whenCreated are fixed, so rows differ only in key, hash and instant.
   */
  private fun row(key: String, hash: Long, instant: String = "instant") =
    ExpirationRegistry(key, hash, "name", instant, "whenCreated")

  private suspend fun insert(row: ExpirationRegistry) =
    queries.insertInstant(row.key, row.hash, row.name, row.instant, row.whenCreated)

  private fun get(key: String, hash: Long) = queries.getInstant(key, hash).executeAsOneOrNull()

  /**
   * Tests are plain functions, so runBlocking hosts the suspend calls, with tables created first.
   */
  private fun withSchema(body: suspend () -> Unit) = runBlocking {
    Schema.create(driver).await()
    body()
  }

  @Test
  public fun schemaCreatesTableAndMigrateKeepsRows(): Unit = withSchema {
    insert(row("a", 1))
    Schema.migrate(driver, 1, Schema.version).await()
    assertEquals(row("a", 1), get("a", 1))
  }

  @Test
  public fun insertReplacesSameKeyAndHashOnly(): Unit = withSchema {
    insert(row("a", 1))
    insert(row("a", 2))
    // Same key and hash as the first insert: it replaces that row, while hash 2 stays separate.
    insert(row("a", 1, "later"))
    assertEquals(row("a", 1, "later"), get("a", 1))
    assertEquals(row("a", 2), get("a", 2))
  }

  @Test
  public fun getGivesNoRowWhenMissingAndMapsColumnsInOrder(): Unit = withSchema {
    assertNull(get("a", 1))
    insert(row("a", 1))
    val columns = queries.getInstant("a", 1) { k, h, n, i, w -> listOf(k, "$h", n, i, w) }
    assertEquals(listOf("a", "1", "name", "instant", "whenCreated"), columns.executeAsOne())
  }

  @Test
  public fun deleteRemovesOnlyThatKeyAndHash(): Unit = withSchema {
    insert(row("a", 1))
    insert(row("a", 2))
    queries.deleteInstant("a", 1)
    // Deleting a pair that was never stored throws nothing.
    queries.deleteInstant("b", 3)
    assertNull(get("a", 1))
    assertEquals(row("a", 2), get("a", 2))
  }

  @Test
  public fun listenersAreToldOfEachWriteOnceCommitted(): Unit = withSchema {
    var told = 0
    // The listener counts writes to other keys too, so b and c bring it to 2.
    queries.getInstant("a", 1).addListener { told++ }
    insert(row("b", 2))
    queries.deleteInstant("c", 3)
    assertEquals(2, told)
    queries.transaction {
      insert(row("a", 1))
      // Inside the open transaction the listener has not fired; it fires at commit.
      assertEquals(2, told)
    }
    assertEquals(3, told)
    assertFailsWith<IllegalStateException> {
      queries.transaction {
        insert(row("a", 2))
        // error throws IllegalStateException, which escapes the transaction and the insert is
        // rolled back.
        error("rolled back")
      }
    }
    assertNull(get("a", 2))
  }
}
