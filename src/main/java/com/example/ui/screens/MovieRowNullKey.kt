/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.ui.screens

object MovieRowNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
