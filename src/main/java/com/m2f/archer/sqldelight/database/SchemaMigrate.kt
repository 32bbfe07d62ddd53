package com.m2f.archer.sqldelight.database

// The schema has a single version, so there is nothing to migrate.
internal suspend fun schemaMigrate() {

}
