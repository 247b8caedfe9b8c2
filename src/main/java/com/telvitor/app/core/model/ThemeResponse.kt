/*
 * Holds the panel's theme reply; the app reads none of its fields.
 */
package com.telvitor.app.core.model

class ThemeResponse
