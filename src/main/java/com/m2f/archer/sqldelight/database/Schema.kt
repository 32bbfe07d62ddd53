/*
 * Defines schema version 1, wrapping table creation and migration in async results whose work runs
 * only when a caller awaits them.
 */
package com.m2f.archer.sqldelight.database

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

public object Schema : SqlSchema<QueryResult.AsyncValue<Unit>> {
    override val version: Long = 1

    /**
     * Nothing touches the driver until await, so callers must await before querying.
     */
    override fun create(driver: SqlDriver): QueryResult.AsyncValue<Unit> =
        QueryResult.AsyncValue { schemaCreate(driver) }

    override fun migrate(
        driver: SqlDriver,
        oldVersion: Long,
        newVersion: Long,
        vararg callbacks: AfterVersion,
    ): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue { schemaMigrate() }
}
