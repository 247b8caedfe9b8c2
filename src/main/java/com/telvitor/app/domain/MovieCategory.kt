/*
 * One category of the catalog, as the content source names it.
 */
package com.telvitor.app.domain

data class MovieCategory(val id: String, val name: String)
