/*
 * Turns a grid index into a key by applying key to items[index].
 */
package com.example.ui.screens

internal class MoviesGridItemKey(
    private val key: Function1<*, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = (key as (Any?) -> Any).invoke(items[index])
}
