/*
 * Converts SharedWatchlistEntryDto to and from a JSON object whose snake_case keys map onto its
 * fourteen properties. Reading matches each key against the options table, decodes the value with
 * the per-type adapter for that property, and clears one bit per key in a mask. If every key was
 * present the object is built directly. Otherwise a cached reflective constructor receives the
 * mask, so absent properties take their declared defaults. Writing always emits all fourteen keys
 * in the same fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SharedWatchlistEntryDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SharedWatchlistEntryDto>() {
  /**
   * Order matters: selectName returns a key's index in this list, and that index picks the
   * when-branch in fromJson and the mask bit it clears (index n clears bit n).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("share_id", "from_user_id",
      "from_display_name", "to_user_id", "media_id", "media_type", "title", "poster_path",
      "backdrop_path", "release_date", "vote_average", "overview", "note", "shared_at")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "shareId")

  /**
   * One adapter per value type is shared by every property of that type; stringAdapter serves
   * fromUserId, fromDisplayName, toUserId, mediaType, title and sharedAt.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fromUserId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "mediaId")

  /**
   * Serves the five optional string properties, so a JSON null is stored instead of rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "posterPath")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "voteAverage")

  @Volatile
  private var constructorRef: Constructor<SharedWatchlistEntryDto>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("SharedWatchlistEntryDto").append(')') }

  override fun fromJson(reader: JsonReader): SharedWatchlistEntryDto {
    // These starting values reach the class only when their bit is still set, and in that case the
    // mask makes the constructor use the property's default instead.
    var shareId: Long? = 0L
    var fromUserId: String? = null
    var fromDisplayName: String? = null
    var toUserId: String? = null
    var mediaId: Int? = 0
    var mediaType: String? = null
    var title: String? = null
    var posterPath: String? = null
    var backdropPath: String? = null
    var releaseDate: String? = null
    var voteAverage: Double? = 0.0
    var overview: String? = null
    var note: String? = null
    var sharedAt: String? = null
    // Each property read from JSON clears its bit; bits still set fall back to constructor defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A key not in options (selectName gives -1) is consumed with its value and ignored, so
          // extra fields never cause an error.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for a non-null property throws at once, with the exception from
          // Util.unexpectedNull naming both the property and the key.
          shareId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shareId",
              "share_id", reader)
          // For index n the constant is ~(1 shl n); here 0xfffffffe clears bit 0, and 0xfffffffd
          // below clears bit 1 for from_user_id.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          fromUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromUserId",
              "from_user_id", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          fromDisplayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromDisplayName",
              "from_display_name", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          toUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("toUserId",
              "to_user_id", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          mediaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaId", "media_id",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          mediaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType",
              "media_type", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // An explicit JSON null still clears the bit, so it stays null and does not fall back to
          // the default.
          posterPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          backdropPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          voteAverage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteAverage",
              "vote_average", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          overview = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          note = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          sharedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sharedAt",
              "shared_at", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffc000 is -1 with bits 0 to 13 cleared, which means all fourteen keys were read; every
    // non-null string was then assigned, so the casts below hold.
    if (mask0 == 0xffffc000.toInt()) {
      return SharedWatchlistEntryDto(
        shareId = shareId!!,
        fromUserId = fromUserId as String,
        fromDisplayName = fromDisplayName as String,
        toUserId = toUserId as String,
        mediaId = mediaId!!,
        mediaType = mediaType as String,
        title = title as String,
        posterPath = posterPath,
        backdropPath = backdropPath,
        releaseDate = releaseDate,
        voteAverage = voteAverage!!,
        overview = overview,
        note = note,
        sharedAt = sharedAt as String
      )
    } else {
      // Example: JSON missing only "note" leaves bit 12 set, giving 0xffffd000, so this branch
      // runs. The signature is the fourteen property types followed by an Int mask and the marker
      // type.
      val localConstructor: Constructor<SharedWatchlistEntryDto> = this.constructorRef ?:
          SharedWatchlistEntryDto::class.java.getDeclaredConstructor(Long::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Double::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          shareId,
          fromUserId,
          fromDisplayName,
          toUserId,
          mediaId,
          mediaType,
          title,
          posterPath,
          backdropPath,
          releaseDate,
          voteAverage,
          overview,
          note,
          sharedAt,
          mask0,
          null
      )
    }
  }

  /**
   * A null top-level value throws, so callers that need null support wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: SharedWatchlistEntryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("share_id")
    longAdapter.toJson(writer, value_.shareId)
    writer.name("from_user_id")
    stringAdapter.toJson(writer, value_.fromUserId)
    writer.name("from_display_name")
    stringAdapter.toJson(writer, value_.fromDisplayName)
    writer.name("to_user_id")
    stringAdapter.toJson(writer, value_.toUserId)
    writer.name("media_id")
    intAdapter.toJson(writer, value_.mediaId)
    writer.name("media_type")
    stringAdapter.toJson(writer, value_.mediaType)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("poster_path")
    nullableStringAdapter.toJson(writer, value_.posterPath)
    writer.name("backdrop_path")
    nullableStringAdapter.toJson(writer, value_.backdropPath)
    writer.name("release_date")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("vote_average")
    doubleAdapter.toJson(writer, value_.voteAverage)
    writer.name("overview")
    nullableStringAdapter.toJson(writer, value_.overview)
    writer.name("note")
    nullableStringAdapter.toJson(writer, value_.note)
    writer.name("shared_at")
    stringAdapter.toJson(writer, value_.sharedAt)
    writer.endObject()
  }
}
