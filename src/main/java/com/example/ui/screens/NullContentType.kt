/*
 * Being an object, one shared instance ignores its argument and serves every caller.
 */
package com.example.ui.screens

/** Default content-type lambda that always returns null. */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
