/*
 * An item lambda that ignores its argument and always yields null.
 */
package com.example.ui.screens

// Default content type: null for every item.
internal object MoviesGridItemNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
