package com.example.data.remote

import android.content.Context
import com.example.BuildConfig
import com.example.data.model.PhpEmptyArrayAsEmptyMapFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.net.URI
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object WebsiteClient {
    private const val PREFS_NAME = "cinehub_server_prefs"
    private const val KEY_WEBSITE_BASE_URL = "website_base_url"
    private const val LEGACY_DEFAULT_HOST = "old-server.example"
    private const val FALLBACK_BASE_URL = "https://media-api.example/"
    private const val HTTP_CACHE_SIZE_BYTES = 25L * 1024L * 1024L
    private const val HTTP_CACHE_DIR = "filmo_http_cache"

    /**
     * These fields are volatile so the double-checked locking in getService and
     * getOrCreateHttpCache can read them without taking the lock once they are set.
     */
    @Volatile
    private var apiService: WebsiteApiService? = null

    @Volatile
    private var cachedBaseUrl: String? = null

    @Volatile
    private var httpCache: Cache? = null

    /**
     * Reads WEBSITE_BASE_URL by reflection. A missing field, a non-String value, an invalid URL,
     * or one containing LEGACY_DEFAULT_HOST all yield FALLBACK_BASE_URL.
     */
    fun defaultBaseUrl(): String {
        val configured = try {
            BuildConfig::class.java
                .getField("WEBSITE_BASE_URL")
                .get(null) as? String
        } catch (_: Exception) {
            null
        }
        val normalized = normalizeBaseUrlOrNull(configured)
        return if (normalized == null || normalized.contains(LEGACY_DEFAULT_HOST, ignoreCase = true)) {
            FALLBACK_BASE_URL
        } else {
            normalized
        }
    }

    fun normalizeBaseUrlOrNull(raw: String?): String? {
        var value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        if (value.any { it.isWhitespace() }) return null
        // Any explicit scheme other than http(s) is rejected; "host:port" is not treated as a scheme.
        if (value.contains(Regex("""^[a-zA-Z][a-zA-Z0-9+.-]*://""")) ||
            (value.contains(Regex("""^[a-zA-Z][a-zA-Z0-9+.-]*:""")) &&
                !value.matches(Regex("""^[a-zA-Z0-9.-]+:\d+(/.*)?$""")))
        ) {
            if (!value.startsWith("http://", ignoreCase = true) &&
                !value.startsWith("https://", ignoreCase = true)
            ) {
                return null
            }
        }
        if (!value.startsWith("http://", ignoreCase = true) &&
            !value.startsWith("https://", ignoreCase = true)
        ) {
            value = "https://$value"
        }
        return try {
            val uri = URI(value)
            val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return null
            if (scheme != "http" && scheme != "https") return null
            if (uri.host.isNullOrBlank()) return null
            val rawPath = uri.rawPath ?: ""
            val apiSuffix = "api.php"
            // Strips a trailing api.php case-insensitively, so "/v1/api.php" and "/v1/" normalize
            // to the same "/v1/". The query and fragment are always discarded, because only the
            // scheme, host, port and raw path are reassembled.
            val path = if (rawPath.endsWith(apiSuffix, ignoreCase = true)) {
                rawPath.substring(0, rawPath.length - apiSuffix.length)
            } else {
                rawPath
            }
            val normalizedPath = if (path.endsWith("/")) path else "$path/"
            val portPart = if (uri.port != -1) ":${uri.port}" else ""
            "$scheme://${uri.host}$portPart$normalizedPath"
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A saved URL pointing at LEGACY_DEFAULT_HOST is deleted from preferences and the default is
     * used instead. The result stays memoized until setBaseUrl or clearCustomBaseUrl replaces it.
     */
    fun getBaseUrl(context: Context): String {
        cachedBaseUrl?.let { return it }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = normalizeBaseUrlOrNull(prefs.getString(KEY_WEBSITE_BASE_URL, null))
        val resolved = if (saved != null && !saved.contains(LEGACY_DEFAULT_HOST, ignoreCase = true)) {
            saved
        } else {
            if (saved != null) {
                prefs.edit().remove(KEY_WEBSITE_BASE_URL).apply()
            }
            defaultBaseUrl()
        }
        cachedBaseUrl = resolved
        return resolved
    }

    /**
     * Invalid input returns false and leaves preferences, cachedBaseUrl and apiService unchanged.
     * On success, apply() writes asynchronously, but cachedBaseUrl is set immediately, and
     * dropping apiService makes the next getService call build against the new URL.
     */
    fun setBaseUrl(context: Context, newUrl: String): Boolean {
        val normalized = normalizeBaseUrlOrNull(newUrl) ?: return false
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_WEBSITE_BASE_URL, normalized)
            .apply()
        // Reset under the lock that getService builds in, so no service on the old URL is stored
        // after it.
        synchronized(this) {
            cachedBaseUrl = normalized
            apiService = null
        }
        return true
    }

    /**
     * Returns the default URL it switched to, after the same memo and service reset as setBaseUrl.
     */
    fun clearCustomBaseUrl(context: Context): String {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_WEBSITE_BASE_URL)
            .apply()
        val fallback = defaultBaseUrl()
        synchronized(this) {
            cachedBaseUrl = fallback
            apiService = null
        }
        return fallback
    }

    fun getService(context: Context): WebsiteApiService {
        // The re-check inside the lock stops two threads that both saw null from each building a
        // separate service.
        return apiService ?: synchronized(this) {
            apiService ?: createService(context).also { apiService = it }
        }
    }

    /**
     * First evicts entries through the live Cache, if one exists. It then empties the directory on
     * disk, which also works when no Cache was created in this process. Failures in either step
     * are swallowed, and the directory itself is kept.
     */
    fun clearHttpCache(context: Context) {
        try {
            httpCache?.evictAll()
        } catch (_: Exception) {
        }
        try {
            val dir = File(context.applicationContext.cacheDir, HTTP_CACHE_DIR)
            if (dir.exists()) {
                dir.listFiles()?.forEach { it.deleteRecursively() }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * PhpEmptyArrayAsEmptyMapFactory is added first so it is consulted before the reflective
     * Kotlin adapter, which addLast places at the end of the chain.
     */
    fun createMoshi(): Moshi {
        return Moshi.Builder()
            .add(PhpEmptyArrayAsEmptyMapFactory())
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Creates the directory under the app cache dir if missing and caps it at 25 MiB. The single
     * instance is reused by every rebuilt client.
     */
    private fun getOrCreateHttpCache(context: Context): Cache {
        return httpCache ?: synchronized(this) {
            httpCache ?: run {
                val dir = File(context.applicationContext.cacheDir, HTTP_CACHE_DIR).apply { mkdirs() }
                Cache(dir, HTTP_CACHE_SIZE_BYTES).also { httpCache = it }
            }
        }
    }

    private fun createService(context: Context): WebsiteApiService {
        val baseUrl = getBaseUrl(context)
        // BASIC logs only request lines and response codes, durations and sizes, not headers or
        // bodies.
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Timeouts are 15 s to connect, 45 s between reads, and 55 s for the whole call.
        val okHttpClient = OkHttpClient.Builder()
            .cache(getOrCreateHttpCache(context))
            .addInterceptor(logging)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .callTimeout(55, TimeUnit.SECONDS)
            .build()

        val moshi = createMoshi()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        return retrofit.create(WebsiteApiService::class.java)
    }
}
