/*
 * Runs the registry on an in-memory SQLite database: create tables, insert two rows, print both,
 * delete one, print it again.
 */
package com.m2f.archer

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.m2f.archer.sqldelight.database.Schema

public suspend fun main() {
  val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
  Schema.create(driver).await()
  val queries = ExpirationRegistryQueries(driver)
  queries.insertInstant("users", 1, "UserList", "2026-12-18T10:00:00Z", "2026-12-17T10:00:00Z")
  queries.insertInstant("posts", 2, "PostList", "2026-12-19T10:00:00Z", "2026-12-17T10:00:00Z")
  println(queries.getInstant("users", 1).executeAsOneOrNull())
  println(queries.getInstant("posts", 2).executeAsOneOrNull())
  queries.deleteInstant("users", 1)
  // Prints null now, as that key and hash were deleted.
  println(queries.getInstant("users", 1).executeAsOneOrNull())
}
