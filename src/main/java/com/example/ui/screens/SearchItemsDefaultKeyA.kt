/*
 * A single shared key function that returns null for every item.
 */
package com.example.ui.screens

internal object SearchItemsDefaultKeyA : kotlin.jvm.functions.Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? = null
}
