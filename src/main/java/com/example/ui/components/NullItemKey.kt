/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.ui.components

internal object NullItemKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
