/*
 * Declares the log tag string for the series catalog view model.
 */
package com.telvitor.app.ui.series

private const val TAG = "SeriesCatalogVM"
