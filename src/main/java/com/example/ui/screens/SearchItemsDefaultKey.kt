/*
 * A single shared key function that returns null for every item.
 */
package com.example.ui.screens

internal object SearchItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
