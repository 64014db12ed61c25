/*
 * Converts JSON objects to and from SeasonDetailResponseDto with Moshi. fromJson looks up each key
 * in a fixed option table, reads its value through a shared per-type adapter, and clears one bit
 * of a mask to record which of the six keys appeared. If every key appeared, it calls the primary
 * constructor directly. Otherwise it reflectively calls Kotlin's default-arguments constructor and
 * passes the mask, so absent parameters take their declared defaults. toJson writes all six keys
 * in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SeasonDetailResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SeasonDetailResponseDto>() {

    /**
     * selectName returns a key's position in this table, and that position picks both the when
     * branch and the mask bit. Inserting or reordering a name therefore shifts every later branch
     * and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "overview",
        "season_number",
        "poster_path",
        "episodes",
    )

    /**
     * One Int adapter serves both id and season_number; the trailing name is only a label for it.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "id"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "name"
    )

    private val listOfEpisodeDtoAdapter: JsonAdapter<List<EpisodeDto>> =
        moshi.adapter<List<EpisodeDto>>(
            Types.newParameterizedType(List::class.java, EpisodeDto::class.java),
            emptySet(),
            "episodes"
        )

    /**
     * The default-arguments constructor is looked up once and cached here. Volatile makes a lookup
     * done on one thread visible to the others; concurrent first calls may each do the lookup, and
     * the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<SeasonDetailResponseDto>? = null

    override fun toString(): String {
        return buildString(45) {
            append("GeneratedJsonAdapter(").append("SeasonDetailResponseDto").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): SeasonDetailResponseDto {
        // Ints start at 0 and the rest at null only as placeholders: when a key is absent its mask
        // bit stays set and the constructor ignores the value passed for it.
        var id: Int? = 0
        var name: String? = null
        var overview: String? = null
        var seasonNumber: Int? = 0
        var posterPath: String? = null
        var episodes: List<EpisodeDto>? = null
        // Starts with all bits set. Bit i stands for option i and is cleared once that key has
        // been read; a duplicate key overwrites the value and clears the same bit again.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys that are not in the table are skipped together with their values, so
                    // extra fields never make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-null field throws here instead of falling
                    // back to a default.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A JSON null for name is stored as null and still counts as present.
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    overview = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "seasonNumber", "season_number", reader
                    )
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    posterPath = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    episodes = listOfEpisodeDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "episodes", "episodes", reader
                    )
                    mask0 = mask0 and 32.inv()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, meaning every key was seen. Example: if only
        // poster_path is missing, bit 16 stays set, mask0 is -48, and the else branch runs.
        return if (mask0 == -64) {
            SeasonDetailResponseDto(
                id = id!!,
                name = name,
                overview = overview,
                seasonNumber = seasonNumber!!,
                posterPath = posterPath,
                episodes = episodes!!,
            )
        } else {
            // The parameter types mirror the six fields in order, followed by the Int mask and the
            // marker type that Kotlin's default-arguments constructor takes.
            val localConstructor = constructorRef ?: SeasonDetailResponseDto::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // The trailing null fills the marker slot; the mask tells the constructor which of the
            // preceding arguments to replace with defaults.
            localConstructor.newInstance(
                id,
                name,
                overview,
                seasonNumber,
                posterPath,
                episodes,
                mask0,
                null
            )
        }
    }

    /**
     * This method does not handle a null value itself, so callers that need to write null must
     * wrap the adapter.
     */
    override fun toJson(writer: JsonWriter, value_: SeasonDetailResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("overview")
        nullableStringAdapter.toJson(writer, value_.overview)
        writer.name("season_number")
        intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("episodes")
        listOfEpisodeDtoAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }
}
