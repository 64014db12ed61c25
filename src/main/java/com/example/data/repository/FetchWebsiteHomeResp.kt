/*
 * Fetches the website home payload, yielding null if the call throws, reports not ok, or has
 * apiVersion below requiredApiVersion.
 */
package com.example.data.repository

import com.example.data.model.WebsiteHomeResponse

suspend fun MovieRepository.fetchWebsiteHomeResp() : WebsiteHomeResponse? {
    val r = try {
        websiteApi().getWebsiteHome(lite = 1)
    } catch (_: Exception) {
        return null
    }
    return try {
        if (!r.ok || r.apiVersion < requiredApiVersion) null else r
    } catch (_: Exception) {
        null
    }
}
