/*
 * A one-argument function that ignores its argument and always returns null.
 */
package com.example.ui.screens

object WatchlistNoKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
