/*
 * Converts JSON objects to and from SeasonDto with Moshi. fromJson matches each key against a
 * fixed seven-entry option table and reads the value through a shared Int, non-null String or
 * nullable String adapter. It clears one mask bit per key seen. If all seven keys are present it
 * calls the primary constructor; otherwise it calls Kotlin's default-arguments constructor, found
 * reflectively and cached, with the mask, so SeasonDto's declared defaults fill the gaps. toJson
 * writes the seven stored fields in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeasonDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeasonDto>() {

    /**
     * Each entry's position selects the when branch and the mask bit, so this order must match
     * both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "overview",
        "poster_path",
        "season_number",
        "episode_count",
        "air_date",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "id"
    )

    /**
     * name is not nullable, so it gets its own adapter, separate from the nullable one used for
     * the optional strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "name"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "overview"
    )

    /**
     * Caches the reflective lookup so it runs at most once per adapter, apart from concurrent
     * first calls.
     */
    @Volatile
    private var constructorRef: Constructor<SeasonDto>? = null

    override fun toString(): String {
        return buildString(31) {
            append("GeneratedJsonAdapter(").append("SeasonDto").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): SeasonDto {
        // These starting values are placeholders only; for any key left unread, the constructor
        // uses the declared default instead.
        var id: Int? = 0
        var name: String? = null
        var overview: String? = null
        var posterPath: String? = null
        var seasonNumber: Int? = 0
        var episodeCount: Int? = 0
        var airDate: String? = null
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognized keys and their values are skipped, so extra fields never make
                    // parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A JSON null for name throws, whereas a missing name key falls back to the
                    // default "Season".
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name", "name", reader
                    )
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // overview, poster_path and air_date accept JSON null and still count as
                    // present.
                    overview = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    posterPath = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "seasonNumber", "season_number", reader
                    )
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    // A JSON null for episode_count throws rather than becoming 0.
                    episodeCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "episodeCount", "episode_count", reader
                    )
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    airDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with its low seven bits cleared, meaning every key was read. Example: for
        // {"id":5} only bit 1 is cleared, mask0 is -2, and the else branch builds a SeasonDto with
        // name "Season", seasonNumber 1, episodeCount 0 and null strings.
        return if (mask0 == -128) {
            SeasonDto(
                id = id!!,
                name = name!!,
                overview = overview,
                posterPath = posterPath,
                seasonNumber = seasonNumber!!,
                episodeCount = episodeCount!!,
                airDate = airDate,
            )
        } else {
            // The types follow SeasonDto's seven constructor parameters in declaration order,
            // followed by the Int mask and the marker type of the default-arguments constructor.
            val localConstructor = constructorRef ?: SeasonDto::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // For each bit still set in mask0, the constructor ignores the placeholder passed in
            // that position; the null fills the marker slot.
            localConstructor.newInstance(
                id,
                name,
                overview,
                posterPath,
                seasonNumber,
                episodeCount,
                airDate,
                mask0,
                null
            )
        }
    }

    /**
     * This method does not handle a null value itself, so callers that need to write null must
     * wrap the adapter.
     */
    override fun toJson(writer: JsonWriter, value_: SeasonDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only constructor fields are written; the derived properties fullPosterUrl,
        // formattedAirDate and isUpcoming are not.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("overview")
        nullableStringAdapter.toJson(writer, value_.overview)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("season_number")
        intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episode_count")
        intAdapter.toJson(writer, value_.episodeCount)
        writer.name("air_date")
        nullableStringAdapter.toJson(writer, value_.airDate)
        writer.endObject()
    }
}
