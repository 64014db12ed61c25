/*
 * Enumerates the three theme choices; no behaviour is attached to them here.
 */
package com.example.ui.viewmodel

enum class ThemeMode {
    DARK,
    LIGHT,
    SYSTEM
}
