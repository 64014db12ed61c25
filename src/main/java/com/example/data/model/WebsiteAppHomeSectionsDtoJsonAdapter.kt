/*
 * Converts WebsiteAppHomeSectionsDto to and from a JSON object that holds twenty named lists of
 * WebsiteMediaCardDto, reading and writing all of them through one shared list adapter. fromJson
 * matches each key against a fixed name table, stores the decoded list in a local variable and
 * clears that key's bit in an int mask, skipping keys it does not know. If every key was seen, it
 * builds the object with the normal constructor. Otherwise it passes the mask to a defaults
 * constructor, which it looks up once by reflection and caches. toJson writes all twenty keys back
 * in the same order as the name table.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is needed only to get the list adapter during construction; apart from the
 * cached constructor, the adapter keeps no state between calls.
 */
public class WebsiteAppHomeSectionsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebsiteAppHomeSectionsDto>() {
  /**
   * A name's position is both its selectName index and its bit in mask0, so index 0 is
   * trending_movies and bit 0. Adding, removing or reordering a name must be matched in the when
   * branches, the mask check and the constructor argument order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("trending_movies", "trending_tv",
      "india_movies", "india_tv", "netflix_movies", "netflix_tv", "prime_hits", "popular_movies",
      "top_rated_movies", "now_playing_movies", "upcoming_movies", "upcoming_tv",
      "action_spotlight", "comedy_spotlight", "crime_spotlight", "scifi_spotlight",
      "horror_spotlight", "anime_spotlight", "romance_spotlight", "documentary_spotlight")

  /**
   * One adapter serves all twenty fields because they share the same element type. The field name
   * argument only appears in Moshi's error message if no adapter can be found for the type.
   */
  private val listOfWebsiteMediaCardDtoAdapter: JsonAdapter<List<WebsiteMediaCardDto>> =
      moshi.adapter<List<WebsiteMediaCardDto>>(Types.newParameterizedType(List::class.java,
      WebsiteMediaCardDto::class.java), emptySet(), "trendingMovies")

  // Cached synthetic defaults constructor, used when some fields are absent from the JSON.
  @Volatile
  private var constructorRef: Constructor<WebsiteAppHomeSectionsDto>? = null

  /**
   * Fixed label that tells which adapter this is when it is printed in logs or while debugging.
   */
  public override fun toString(): String = "GeneratedJsonAdapter(WebsiteAppHomeSectionsDto)"

  /**
   * Keys may come in any order. A repeated key overwrites the earlier list, and its mask bit is
   * already clear, so the result is unchanged.
   */
  public override fun fromJson(reader: JsonReader): WebsiteAppHomeSectionsDto {
    // Each field starts as null so an absent key can be told apart from a present one; a key that
    // is read never leaves its field null.
    var trendingMovies: List<WebsiteMediaCardDto>? = null
    var trendingTv: List<WebsiteMediaCardDto>? = null
    var indiaMovies: List<WebsiteMediaCardDto>? = null
    var indiaTv: List<WebsiteMediaCardDto>? = null
    var netflixMovies: List<WebsiteMediaCardDto>? = null
    var netflixTv: List<WebsiteMediaCardDto>? = null
    var primeHits: List<WebsiteMediaCardDto>? = null
    var popularMovies: List<WebsiteMediaCardDto>? = null
    var topRatedMovies: List<WebsiteMediaCardDto>? = null
    var nowPlayingMovies: List<WebsiteMediaCardDto>? = null
    var upcomingMovies: List<WebsiteMediaCardDto>? = null
    var upcomingTv: List<WebsiteMediaCardDto>? = null
    var actionSpotlight: List<WebsiteMediaCardDto>? = null
    var comedySpotlight: List<WebsiteMediaCardDto>? = null
    var crimeSpotlight: List<WebsiteMediaCardDto>? = null
    var scifiSpotlight: List<WebsiteMediaCardDto>? = null
    var horrorSpotlight: List<WebsiteMediaCardDto>? = null
    var animeSpotlight: List<WebsiteMediaCardDto>? = null
    var romanceSpotlight: List<WebsiteMediaCardDto>? = null
    var documentarySpotlight: List<WebsiteMediaCardDto>? = null
    // -1 has all 32 bits set, which marks every field absent until it is read. Bits 0 to 19 track
    // the twenty fields, and bits 20 to 31 are never changed.
    var mask0 = -1
    reader.beginObject()
    // Loops until the object's closing brace. Every branch consumes exactly one name and its
    // value, which keeps the reader in step with the JSON.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a list is not treated as absent; it is rejected through
          // Util.unexpectedNull, which names both the property and the JSON key.
          trendingMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("trendingMovies", "trending_movies", reader)
          // Clears bit 0 only; starting from -1 this gives 0xfffffffe, which marks trending_movies
          // as present.
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          trendingTv = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("trendingTv", "trending_tv", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          indiaMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("indiaMovies", "india_movies", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          indiaTv = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("indiaTv", "india_tv", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          netflixMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("netflixMovies", "netflix_movies", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          netflixTv = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("netflixTv", "netflix_tv", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          primeHits = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("primeHits", "prime_hits", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          popularMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("popularMovies", "popular_movies", reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          topRatedMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("topRatedMovies", "top_rated_movies", reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          nowPlayingMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("nowPlayingMovies", "now_playing_movies", reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          upcomingMovies = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("upcomingMovies", "upcoming_movies", reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          upcomingTv = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("upcomingTv", "upcoming_tv", reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          actionSpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("actionSpotlight", "action_spotlight", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          comedySpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("comedySpotlight", "comedy_spotlight", reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          crimeSpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("crimeSpotlight", "crime_spotlight", reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          scifiSpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("scifiSpotlight", "scifi_spotlight", reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          horrorSpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("horrorSpotlight", "horror_spotlight", reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          animeSpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("animeSpotlight", "anime_spotlight", reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          romanceSpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("romanceSpotlight", "romance_spotlight", reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          documentarySpotlight = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("documentarySpotlight", "documentary_spotlight", reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the reader is left just after this object for the caller.
    reader.endObject()
    // This is equal only when bits 0 to 19 are all cleared, meaning all twenty keys were read. If
    // only trending_movies is missing, mask0 stays 0xfff00001 and the reflective branch runs
    // instead.
    if (mask0 == 0xfff00000.toInt()) {
      // The casts cannot fail here, because reaching this branch means every variable was given a
      // non-null list.
      @Suppress("UNCHECKED_CAST")
      return WebsiteAppHomeSectionsDto(
        trendingMovies = trendingMovies as List<WebsiteMediaCardDto>,
        trendingTv = trendingTv as List<WebsiteMediaCardDto>,
        indiaMovies = indiaMovies as List<WebsiteMediaCardDto>,
        indiaTv = indiaTv as List<WebsiteMediaCardDto>,
        netflixMovies = netflixMovies as List<WebsiteMediaCardDto>,
        netflixTv = netflixTv as List<WebsiteMediaCardDto>,
        primeHits = primeHits as List<WebsiteMediaCardDto>,
        popularMovies = popularMovies as List<WebsiteMediaCardDto>,
        topRatedMovies = topRatedMovies as List<WebsiteMediaCardDto>,
        nowPlayingMovies = nowPlayingMovies as List<WebsiteMediaCardDto>,
        upcomingMovies = upcomingMovies as List<WebsiteMediaCardDto>,
        upcomingTv = upcomingTv as List<WebsiteMediaCardDto>,
        actionSpotlight = actionSpotlight as List<WebsiteMediaCardDto>,
        comedySpotlight = comedySpotlight as List<WebsiteMediaCardDto>,
        crimeSpotlight = crimeSpotlight as List<WebsiteMediaCardDto>,
        scifiSpotlight = scifiSpotlight as List<WebsiteMediaCardDto>,
        horrorSpotlight = horrorSpotlight as List<WebsiteMediaCardDto>,
        animeSpotlight = animeSpotlight as List<WebsiteMediaCardDto>,
        romanceSpotlight = romanceSpotlight as List<WebsiteMediaCardDto>,
        documentarySpotlight = documentarySpotlight as List<WebsiteMediaCardDto>
      )
    } else {
      // Reads the field once into a local so the null check and the call use the same reference.
      // On the first miss, it looks up the constructor that takes the twenty lists, an int mask
      // and a marker parameter, then stores it for later calls.
      val constructorRef = constructorRef
          ?: WebsiteAppHomeSectionsDto::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For each bit still set in mask0, the constructor ignores the null passed in and uses the
      // class's declared default for that parameter. The trailing null fills the marker parameter.
      return constructorRef.newInstance(
          trendingMovies,
          trendingTv,
          indiaMovies,
          indiaTv,
          netflixMovies,
          netflixTv,
          primeHits,
          popularMovies,
          topRatedMovies,
          nowPlayingMovies,
          upcomingMovies,
          upcomingTv,
          actionSpotlight,
          comedySpotlight,
          crimeSpotlight,
          scifiSpotlight,
          horrorSpotlight,
          animeSpotlight,
          romanceSpotlight,
          documentarySpotlight,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every field without conditions, so the output always has all twenty keys in name-table
   * order, even when a list is empty.
   */
  public override fun toJson(writer: JsonWriter, value_: WebsiteAppHomeSectionsDto?): Unit {
    if (value_ == null) {
      // A null value is refused rather than written as JSON null; a caller that needs nulls must
      // use the nullSafe wrapper named in the message.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("trending_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.trendingMovies)
    writer.name("trending_tv")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.trendingTv)
    writer.name("india_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.indiaMovies)
    writer.name("india_tv")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.indiaTv)
    writer.name("netflix_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.netflixMovies)
    writer.name("netflix_tv")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.netflixTv)
    writer.name("prime_hits")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.primeHits)
    writer.name("popular_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.popularMovies)
    writer.name("top_rated_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.topRatedMovies)
    writer.name("now_playing_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.nowPlayingMovies)
    writer.name("upcoming_movies")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.upcomingMovies)
    writer.name("upcoming_tv")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.upcomingTv)
    writer.name("action_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.actionSpotlight)
    writer.name("comedy_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.comedySpotlight)
    writer.name("crime_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.crimeSpotlight)
    writer.name("scifi_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.scifiSpotlight)
    writer.name("horror_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.horrorSpotlight)
    writer.name("anime_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.animeSpotlight)
    writer.name("romance_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.romanceSpotlight)
    writer.name("documentary_spotlight")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.documentarySpotlight)
    writer.endObject()
  }
}
