/*
 * Gives every index of the movie list a null content type, after a bounds-checked lookup of that
 * index.
 */
package com.example.ui.components

import com.example.data.model.MovieDto

class ContentTypeFunction(itemList: List<MovieDto>) : (Int) -> Any? {
    private val list = itemList
    override fun invoke(index: Int): Any? {
        // All items share the default (null) content type.
        list[index]
        return null
    }
}
