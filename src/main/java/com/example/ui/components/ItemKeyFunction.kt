/*
 * Maps a list index to a key by passing the index and the movie at that index to the factory.
 */
package com.example.ui.components

import com.example.data.model.MovieDto

class ItemKeyFunction(keyFactory: (Int, MovieDto) -> Any, itemList: List<MovieDto>) : (Int) -> Any {
    private val factory = keyFactory
    private val list = itemList
    override fun invoke(index: Int): Any {
        return factory(index, list[index])
    }
}
