/*
 * Creates the ExpirationRegistry table, unique on key plus hash, and suspends until the driver
 * finishes.
 */
package com.m2f.archer.sqldelight.database

import app.cash.sqldelight.db.SqlDriver

internal suspend fun schemaCreate(
    driver: SqlDriver,
) {

    // A null identifier skips statement caching, and 0 means no parameters are bound.
    driver.execute(
        null,
        """
        |CREATE TABLE ExpirationRegistry (
        |    key TEXT NOT NULL,
        |    hash INTEGER NOT NULL,
        |    name TEXT NOT NULL,
        |    instant TEXT NOT NULL,
        |    whenCreated TEXT NOT NULL,
        |    PRIMARY KEY(key, hash)
        |)
        """.trimMargin(),
        0,
    ).await()

}
