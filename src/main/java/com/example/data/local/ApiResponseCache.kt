/*
 * Caches API results in two tiers: a bounded in-memory map and one JSON file per entry on disk,
 * each entry stamped with its write time and TTL. Public calls turn a base URL and a logical key
 * into a hashed storage key, then check memory, then disk, and only then call the producer. New
 * values are written to both tiers. Reads and writes of the map and of the cache files all go
 * through one lock. Callers share a single process-wide instance.
 */
package com.example.data.local

import android.content.Context
import com.example.data.remote.WebsiteClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.Locale

/**
 * Two-tier API response cache:
 *  - L1: in-memory LRU bounded to [MAX_MEMORY_ENTRIES] entries
 *  - L2: JSON envelopes in a subdirectory of the app cache dir, kept across process restarts
 *
 * A single instance is shared across the process (see companion `getInstance`). Memory access
 * and disk file operations are serialized through a lock.
 */
class ApiResponseCache private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    /**
     * The directory is created here once, and writeBothTiers calls mkdirs again before each write,
     * so a directory removed later is recreated.
     */
    private val cacheRootDir: File = File(appContext.cacheDir, CACHE_DIR_NAME).apply { mkdirs() }
    private val moshi: Moshi = WebsiteClient.createMoshi()
    private val envelopeAdapter = moshi.adapter(CacheEnvelope::class.java)
    /**
     * Guards both memoryCache and file reads, writes and deletes. getInstance synchronizes on the
     * companion object instead, which is a separate monitor.
     */
    private val lock = Any()

    // L1 — bounded LRU in access order; every access goes through `lock`.
    private val memoryCache = object : LinkedHashMap<String, MemoryEntry>(256, 0.75f, true) {
        // Because the map is in access order, the eldest entry is the least recently read or
        // written one. The 301st distinct key evicts whichever of the existing 300 was touched
        // longest ago.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MemoryEntry>?): Boolean {
            return size > MAX_MEMORY_ENTRIES
        }
    }

    /**
     * Generic fetch-or-compute helper for a single object payload.
     *
     * @param baseUrl               Source base URL (used to namespace cache keys by site).
     * @param logicalKey            Stable identifier (path + query, or a hand-built label).
     * @param ttlMs                 How long a stored entry counts as fresh.
     * @param type                  Moshi `Type` of the value being stored.
     * @param forceRefresh          If true, skip cache reads and fetch anew.
     * @param shouldCache           Optional predicate evaluated against the fetched value; entries
     *                              that fail it are not persisted.
     * @param fetcher               Network/producer function. May throw — caller decides recovery.
     *                              A null result is returned as is and not cached.
     */
    suspend fun <T : Any> getOrFetch(
        baseUrl: String,
        logicalKey: String,
        ttlMs: Long,
        type: Type,
        forceRefresh: Boolean = false,
        shouldCache: (T) -> Boolean = { true },
        fetcher: suspend () -> T?
    ): T? {
        // Both parts are hashed, so any URL or key text is safe to use as a file name.
        val storageKey = buildStorageKey(baseUrl, logicalKey)

        if (!forceRefresh) {
            // L1 hit
            val now = System.currentTimeMillis()
            // One timestamp is used for both tiers, so an entry read from memory and one read from
            // disk are judged against the same instant.
            readFromMemory<T>(storageKey, now, allowStale = false)?.let { return it }
            // L2 hit (disk)
            readFromDisk<T>(storageKey, type, now, allowStale = false)?.let { return it }
        }

        // An exception from the fetcher propagates and nothing is written. A null result returns
        // immediately, and any older entry is left in place.
        val fetched = fetcher() ?: return null
        // When the predicate rejects a value, it is still returned, but both tiers keep whatever
        // they held before.
        if (shouldCache(fetched)) {
            writeBothTiers(storageKey, ttlMs, type, fetched)
        }
        return fetched
    }

    /**
     * Convenience helper for List<T> payloads.
     * Empty lists are cached only when [cacheEmpty] is set; a null result becomes an empty list.
     */
    suspend fun <T> getOrFetchList(
        baseUrl: String,
        logicalKey: String,
        ttlMs: Long,
        elementClass: Class<T>,
        forceRefresh: Boolean = false,
        cacheEmpty: Boolean = false,
        fetcher: suspend () -> List<T>?
    ): List<T> {
        // Builds the Moshi type List<elementClass>, so a disk read decodes into elements of that
        // class rather than untyped maps.
        val type = Types.newParameterizedType(List::class.java, elementClass)
        val cached = getOrFetch<List<T>>(
            baseUrl = baseUrl,
            logicalKey = logicalKey,
            ttlMs = ttlMs,
            type = type,
            forceRefresh = forceRefresh,
            shouldCache = { value -> cacheEmpty || value.isNotEmpty() },
            fetcher = fetcher
        )
        // Covers a null fetch result; a stored list is never null.
        return cached ?: emptyList()
    }

    /**
     * Returns an existing entry without consulting the network. With [allowStale] set,
     * expired entries are returned as well.
     */
    fun <T> getCachedSnapshot(baseUrl: String, logicalKey: String, type: Type, allowStale: Boolean = true): T? {
        val storageKey = buildStorageKey(baseUrl, logicalKey)
        val now = System.currentTimeMillis()
        // With allowStale true, an expired memory entry is returned without checking whether disk
        // holds a newer one.
        readFromMemory<T>(storageKey, now, allowStale)?.let { return it }
        return readFromDisk<T>(storageKey, type, now, allowStale)
    }

    /**
     * Writes a value to both tiers unconditionally.
     */
    fun <T : Any> putSnapshot(baseUrl: String, logicalKey: String, ttlMs: Long, type: Type, value: T) {
        val storageKey = buildStorageKey(baseUrl, logicalKey)
        writeBothTiers(storageKey, ttlMs, type, value)
    }

    /**
     * Reports entry count and byte size of the API cache directory, plus the sizes of the
     * HTTP and image cache directories.
     */
    fun getStats(): CacheStats {
        val (count, sizeBytes) = synchronized(lock) {
            // The .json filter leaves out .tmp files that are left over from writes in progress.
            val files = cacheRootDir.listFiles { f -> f.isFile && f.name.endsWith(".json") }?.toList() ?: emptyList()
            val totalBytes = files.sumOf { it.length() }
            files.size to totalBytes
        }
        val httpBytes = directorySize(File(appContext.cacheDir, "filmo_http_cache"))
        val imageBytes = directorySize(File(appContext.cacheDir, "image_cache"))
        return CacheStats(
            apiEntryCount = count,
            apiDiskBytes = sizeBytes,
            httpDiskBytes = httpBytes,
            imageDiskBytes = imageBytes
        )
    }

    /**
     * Clears every cached entry (memory + disk).
     */
    fun clearAll() {
        synchronized(lock) {
            memoryCache.clear()
            // Memory and disk are cleared under one hold of the lock, so no read or write runs
            // between the two steps.
            cacheRootDir.listFiles()?.forEach { it.delete() }
        }
    }

    // ── private ────────────────────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST")
    private fun <T> readFromMemory(storageKey: String, now: Long, allowStale: Boolean): T? {
        // The get is done under the lock because an access-ordered LinkedHashMap reorders itself
        // on get. The freshness check runs afterwards, outside the lock.
        val entry = synchronized(lock) { memoryCache[storageKey] } ?: return null
        // A stale memory entry is not removed here, so a fresh read falls through to disk.
        if (!allowStale && !entry.isFresh(now)) return null
        return entry.value as T?
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> readFromDisk(storageKey: String, type: Type, now: Long, allowStale: Boolean): T? {
        val file = File(cacheRootDir, "$storageKey.json")
        // Checking outside the lock spares misses from locking. The check is repeated inside the
        // lock because clearAll may delete the file in between.
        if (!file.exists()) return null
        return try {
            val rawJson = synchronized(lock) {
                if (!file.exists()) return@synchronized null
                file.readText(Charsets.UTF_8)
            } ?: return null
            val envelope = envelopeAdapter.fromJson(rawJson) ?: return null
            // An entry is stale only when its age exceeds the TTL, which matches isFresh. With
            // cachedAtMs 1000 and ttlMs 500, time 1500 is fresh and 1501 is stale.
            val stale = (now - envelope.cachedAtMs) > envelope.ttlMs
            if (stale && !allowStale) return null
            // Decoding uses the caller's type. Any parse or conversion exception goes to the
            // catch, which deletes the file.
            val decoded = moshi.adapter<Any>(type).fromJson(envelope.payloadJson) ?: return null
            // Promote a fresh disk hit to the memory tier.
            if (!stale) {
                // Only fresh disk hits are promoted, so a stale snapshot read never enters memory.
                // A value written to memory after this file was read is newer and stays.
                synchronized(lock) {
                    if ((memoryCache[storageKey]?.cachedAtMs ?: Long.MIN_VALUE) <= envelope.cachedAtMs) {
                        memoryCache[storageKey] = MemoryEntry(envelope.cachedAtMs, envelope.ttlMs, decoded)
                    }
                }
            }
            // Generics are erased at runtime, so a wrong T shows up only where the caller uses the
            // value.
            decoded as T?
        } catch (_: Exception) {
            // Unreadable entry: drop it.
            synchronized(lock) { file.delete() }
            // A corrupt or undecodable file counts as a miss, and the next fetch rewrites it.
            null
        }
    }

    private fun <T : Any> writeBothTiers(storageKey: String, ttlMs: Long, type: Type, value: T) {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            // Memory is updated before serialization, so the value is served from memory in this
            // process even if the disk write below fails.
            memoryCache[storageKey] = MemoryEntry(now, ttlMs, value)
        }
        try {
            val payload = moshi.adapter<T>(type).toJson(value)
            val envelope = CacheEnvelope(cachedAtMs = now, ttlMs = ttlMs, payloadJson = payload)
            val rendered = envelopeAdapter.toJson(envelope)
            val target = File(cacheRootDir, "$storageKey.json")
            // The .tmp suffix keeps a half-written file out of reach of readFromDisk and getStats.
            val tmp = File(cacheRootDir, "$storageKey.tmp")
            // Write to a temp file and rename it over the target.
            synchronized(lock) {
                cacheRootDir.mkdirs()
                tmp.writeText(rendered, Charsets.UTF_8)
                // When renameTo reports failure, the target is written directly instead, and the
                // temp file is removed.
                if (!tmp.renameTo(target)) {
                    // Rename failed: write the target directly.
                    target.writeText(rendered, Charsets.UTF_8)
                    tmp.delete()
                }
            }
        } catch (_: Exception) {
            // Cache write is best-effort.
        }
    }

    /**
     * Walks the tree recursively. A missing path counts as 0 bytes, and a plain file counts as its
     * own length.
     */
    private fun directorySize(dir: File): Long {
        if (!dir.exists()) return 0L
        if (dir.isFile) return dir.length()
        var total = 0L
        dir.listFiles()?.forEach { child ->
            total += directorySize(child)
        }
        return total
    }

    private fun buildStorageKey(baseUrl: String, logicalKey: String): String {
        // The base URL is trimmed and lowercased, so differing case or whitespace share one
        // namespace. The name is 16 hex characters of the base hash, two underscores and the
        // 64-character key hash, 82 characters in all.
        val sanitizedBase = sha256Hex(baseUrl.trim().lowercase(Locale.US)).take(16)
        val sanitizedKey = sha256Hex(logicalKey)
        return "${sanitizedBase}__$sanitizedKey"
    }

    private fun sha256Hex(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // The 32 digest bytes become 64 lowercase hex characters, two per byte.
        return md.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { b -> "%02x".format(b) }
    }

    private data class MemoryEntry(val cachedAtMs: Long, val ttlMs: Long, val value: Any) {
        /**
         * The inclusive boundary matches the disk staleness test in readFromDisk.
         */
        fun isFresh(now: Long): Boolean = (now - cachedAtMs) <= ttlMs
    }

    companion object {
        private const val CACHE_DIR_NAME = "filmo_api_cache"
        private const val MAX_MEMORY_ENTRIES = 300

        // ── Default TTLs ───────────────────────────────────────────────────
        const val TTL_HOME_MS = 30L * 60L * 1000L          // 30 min
        /**
         * These TTLs are public for callers to pass as ttlMs; nothing in this class reads them.
         */
        const val TTL_CATALOG_PAGE_MS = 20L * 60L * 1000L  // 20 min
        const val TTL_SEARCH_MS = 15L * 60L * 1000L        // 15 min
        const val TTL_DETAIL_MS = 2L * 60L * 60L * 1000L   // 2 h
        const val TTL_GENRES_MS = 12L * 60L * 60L * 1000L  // 12 h

        @Volatile private var instance: ApiResponseCache? = null

        fun getInstance(context: Context): ApiResponseCache {
            // Double-checked locking creates at most one instance. The context passed on later
            // calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: ApiResponseCache(context.applicationContext).also { instance = it }
            }
        }
    }
}
