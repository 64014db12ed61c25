/*
 * Turns a per-item key function into a lookup by index; indexes outside items throw.
 */
package com.example.ui.screens

public class ItemKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
