/*
 * The app's text styles: Material 3's default type scale.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
