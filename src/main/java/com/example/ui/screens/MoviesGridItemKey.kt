/*
 * Turns a grid index into a key by applying key to items[index].
 */
package com.example.ui.screens

internal class MoviesGridItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
