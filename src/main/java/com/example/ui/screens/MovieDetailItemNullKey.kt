/*
 * An item lambda that accepts any value and ignores it.
 */
package com.example.ui.screens

// Default content type: null for every item.
internal object MovieDetailItemNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
