/*
 * Row value; data-class equality lets tests compare whole rows.
 */
package com.m2f.archer

public data class ExpirationRegistry(
  public val key: String,
  public val hash: Long,
  public val name: String,
  public val instant: String,
  public val whenCreated: String,
)
