package com.example.ui.viewmodel

import com.example.data.local.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Keys have the form "tv_<id>" or "movie_<id>".
internal fun Flow<List<WatchHistoryEntity>>.watchHistoryByKey(): Flow<Map<String, WatchHistoryEntity>> =
    this.map { list -> list.associateBy { (if (it.isTv) "tv" else "movie") + "_" + it.mediaId } }
