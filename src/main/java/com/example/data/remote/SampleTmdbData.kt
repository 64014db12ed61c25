/*
 * Supplies a fixed, in-memory movie and series catalogue built from the remote DTO types: genre
 * tables, movie and series lists, subset lists that reuse those list entries, and two builders for
 * detail and episode data. getSampleDetails and getSampleEpisodes look an id up across the lists.
 * They assemble MovieDetailsDto or EpisodeDto values from per-id tables, and an unknown id gets
 * the first list entry or generic values instead of an error. The two upcoming lists are getters
 * that ask futureIsoDate for dates relative to the current day, so every read builds new objects
 * whose dates move with the clock. The subset lists pick entries by index from lists declared
 * above them, and object properties initialize top to bottom, so those source lists must stay
 * earlier in the file and keep their order.
 */
package com.example.data.remote

import com.example.data.model.CastMemberDto
import com.example.data.model.CreditsDto
import com.example.data.model.EpisodeDto
import com.example.data.model.GenreDto
import com.example.data.model.MovieDetailsDto
import com.example.data.model.MovieDto
import com.example.data.model.MoviePageResponse
import com.example.data.model.SeasonDto
import com.example.data.model.VideoDto
import com.example.data.model.VideosDto
import com.example.util.ReleaseDateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A Kotlin object, so every plain val below is created once, on first access to the object, and
 * shared afterwards. The two upcoming lists are the exception: their getters run on every read.
 */
object SampleTmdbData {

    /**
     * Movie genre table. The movie branch of getSampleDetails keeps only entries whose id appears
     * in an item's genreIds, so ids missing here produce no genre. For example, 693134 lists 878
     * and 12 and gets Sci-Fi and Adventure, while 36 on 872585 and 10751 on 1022789 are dropped.
     */
    val genres = listOf(
        GenreDto(28, "Action"),
        GenreDto(12, "Adventure"),
        GenreDto(16, "Animation"),
        GenreDto(35, "Comedy"),
        GenreDto(80, "Crime"),
        GenreDto(18, "Drama"),
        GenreDto(14, "Fantasy"),
        GenreDto(27, "Horror"),
        GenreDto(878, "Sci-Fi"),
        GenreDto(53, "Thriller"),
        GenreDto(10749, "Romance"),
        GenreDto(9648, "Mystery")
    )

    /**
     * Series genre table, read only by the TV branch of getSampleDetails. The two tables share 80,
     * 18, 16, 35 and 9648 but not the combined ids 10759 and 10765. An id found in neither table,
     * such as 10768 on 126308, yields no genre for that series.
     */
    val tvGenres = listOf(
        GenreDto(80, "Crime"),
        GenreDto(18, "Drama"),
        GenreDto(10759, "Action & Adventure"),
        GenreDto(10765, "Sci-Fi & Fantasy"),
        GenreDto(16, "Animation"),
        GenreDto(35, "Comedy"),
        GenreDto(9648, "Mystery")
    )

    /**
     * Returns the day daysAhead days after now as text. Calendar.add on DAY_OF_YEAR rolls into the
     * next month or year as needed, so adding 35 to a day 20 days before year end lands on day 15
     * of the next year. A new SimpleDateFormat is made on each call, so no formatter instance is
     * shared between callers.
     */
    private fun futureIsoDate(daysAhead: Int): String {
        // Calendar.getInstance with a Locale still uses the default time zone, so the computed day
        // depends on the device's zone as well as on the clock.
        val cal = Calendar.getInstance(Locale.US)
        cal.add(Calendar.DAY_OF_YEAR, daysAhead)
        // The yyyy-MM-dd pattern gives computed dates the same shape as the literal dates in the
        // fixed lists, so both kinds read and compare the same way as text.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }

    /**
     * Fixed movie list whose order matters. The subset lists further down pick entries by index,
     * getSampleDetails falls back to index 0 for an unknown movie id, and the movie "similar" list
     * takes entries in this order.
     */
    val sampleMovies = listOf(
        MovieDto(
            id = 693134,
            title = "Dune: Part Two",
            overview = "Follow the mythic journey of Paul Atreides as he unites with Chani and the Fremen while on a path of revenge against the conspirators who destroyed his family.",
            posterPath = "/1pdfLvkbY9ohJlCjQH2CZjjYVvJ.jpg",
            backdropPath = "/xOMo8BRK7PfcJv9JCnx7s520ffq.jpg",
            releaseDate = "2024-02-27",
            voteAverage = 8.2,
            voteCount = 5230,
            genreIds = listOf(878, 12)
        ),
        MovieDto(
            id = 872585,
            title = "Oppenheimer",
            overview = "The story of J. Robert Oppenheimer's role in the development of the atomic bomb during World War II and the subsequent political fallout.",
            posterPath = "/8Gxv8gSFCU0XGDykEGv7zR1n2ua.jpg",
            backdropPath = "/nb3FcDbISHQdwvt1ggZqocQPTaP.jpg",
            releaseDate = "2023-07-19",
            voteAverage = 8.1,
            voteCount = 8940,
            genreIds = listOf(18, 36)
        ),
        MovieDto(
            id = 533535,
            title = "Deadpool & Wolverine",
            overview = "A listless Wade Wilson toils away in civilian life with his days as the morally flexible mercenary behind him until the Time Variance Authority pulls him into a universe-saving mission.",
            posterPath = "/8cdWjvZQUExUUTzyp4t6EDMubfO.jpg",
            backdropPath = "/yDHYTjA3R0neXIguistDm4wNfeD.jpg",
            releaseDate = "2024-07-24",
            voteAverage = 7.7,
            voteCount = 6120,
            genreIds = listOf(28, 35, 878)
        ),
        MovieDto(
            id = 1022789,
            title = "Inside Out 2",
            overview = "Teenager Riley's mind headquarters is undergoing a sudden demolition to make room for unexpected new Emotions: Anxiety, Envy, Ennui, and Embarrassment.",
            posterPath = "/vpnVM9B6NMmQpWeZvzLvDESb2QY.jpg",
            backdropPath = "/xg27NrXi7gROnqi0apITxumA52Z.jpg",
            releaseDate = "2024-06-11",
            voteAverage = 7.6,
            voteCount = 5020,
            genreIds = listOf(16, 10751, 35, 12)
        ),
        MovieDto(
            id = 569094,
            title = "Spider-Man: Across the Spider-Verse",
            overview = "Miles Morales catapults across the Multiverse, where he encounters a team of Spider-People charged with protecting its very existence.",
            posterPath = "/8Vt6mWEReuy4Of61Lnj5Xj704m8.jpg",
            backdropPath = "/4HodYYKEIsGOdinkGi2Ucz6X9i0.jpg",
            releaseDate = "2023-05-31",
            voteAverage = 8.4,
            voteCount = 6730,
            genreIds = listOf(16, 28, 12, 878)
        ),
        MovieDto(
            id = 157336,
            title = "Interstellar",
            overview = "The adventures of a group of explorers who make use of a newly discovered wormhole to surpass the limitations on human space travel and conquer the vast distances involved in an interstellar voyage.",
            posterPath = "/gEU2QniE6E77NI6lCU6MxlNBvIx.jpg",
            backdropPath = "/xJHokMbljvjADYdit5fK5VQsXEG.jpg",
            releaseDate = "2014-11-05",
            voteAverage = 8.4,
            voteCount = 35400,
            genreIds = listOf(12, 18, 878)
        ),
        MovieDto(
            id = 155,
            title = "The Dark Knight",
            overview = "Batman raises the stakes in his war on crime. With the help of Lt. Jim Gordon and District Attorney Harvey Dent, Batman sets out to dismantle the remaining criminal organizations that plague the streets.",
            posterPath = "/qJ2tW6WMUDux911r6m7haRef0WH.jpg",
            backdropPath = "/dqK9Hag1054tghRQSqLSfrkvQnA.jpg",
            releaseDate = "2008-07-16",
            voteAverage = 8.5,
            voteCount = 32800,
            genreIds = listOf(18, 28, 80, 53)
        ),
        MovieDto(
            id = 27205,
            title = "Inception",
            overview = "Cobb, a skilled thief who commits corporate espionage by infiltrating the subconscious of his targets is offered a chance to regain his old life as payment for a task considered to be impossible.",
            posterPath = "/oYuLEt3zVCKq57qu2F8dT7NIa6f.jpg",
            backdropPath = "/8ZTVqvKDQ8emSGUEMjsS4yHAwrp.jpg",
            releaseDate = "2010-07-15",
            voteAverage = 8.4,
            voteCount = 36200,
            genreIds = listOf(28, 878, 12)
        )
    )

    // Built on each access so the release dates stay relative to today.
    val sampleUpcomingMovies: List<MovieDto> get() = listOf(
        MovieDto(
            id = 1236470,
            title = "Heart of the Beast",
            overview = "A former Navy SEAL and his retired combat dog navigate treacherous wilderness while facing survival and redemption.",
            posterPath = "/1pdfLvkbY9ohJlCjQH2CZjjYVvJ.jpg",
            backdropPath = "/xOMo8BRK7PfcJv9JCnx7s520ffq.jpg",
            releaseDate = futureIsoDate(35),
            voteAverage = 7.5,
            voteCount = 120,
            genreIds = listOf(28, 12, 18)
        ),
        MovieDto(
            id = 1242898,
            title = "Dune: Messiah",
            overview = "Paul Atreides faces the consequences of his holy war across the universe as new conspiracies rise on Arrakis.",
            posterPath = "/8Gxv8gSFCU0XGDykEGv7zR1n2ua.jpg",
            backdropPath = "/nb3FcDbISHQdwvt1ggZqocQPTaP.jpg",
            releaseDate = futureIsoDate(90),
            voteAverage = 8.4,
            voteCount = 240,
            genreIds = listOf(878, 12, 18)
        ),
        MovieDto(
            id = 1255401,
            title = "The Batman: Part II",
            overview = "Bruce Wayne confronts deeper corruption inside Gotham City as an elusive new threat emerges in winter.",
            posterPath = "/qJ2tW6WMUDux911r6m7haRef0WH.jpg",
            backdropPath = "/dqK9Hag1054tghRQSqLSfrkvQnA.jpg",
            releaseDate = futureIsoDate(150),
            voteAverage = 8.3,
            voteCount = 180,
            genreIds = listOf(80, 18, 28)
        )
    )

    /**
     * Series reuse MovieDto: name and firstAirDate stand where movies use title and releaseDate,
     * and mediaType is "tv". Index 0, id 71446, is the TV fallback in getSampleDetails. The whole
     * list minus the current item becomes a series' "similar" list.
     */
    val sampleSeries = listOf(
        MovieDto(
            id = 71446,
            name = "Money Heist",
            overview = "To carry out the biggest heist in history, a mysterious man called The Professor recruits a band of eight robbers who have a single characteristic: none of them has anything to lose. Five months of seclusion culminate in eleven days locked up in the National Coinage and Stamp Factory of Spain.",
            posterPath = "/reEMJA1uzscCbkpeRJeTT2bjqUp.jpg",
            backdropPath = "/xGexTKCJDkl12dTW4YCBDXWb1AD.jpg",
            firstAirDate = "2017-05-02",
            voteAverage = 8.3,
            voteCount = 19800,
            genreIds = listOf(80, 18),
            mediaType = "tv",
            numberOfSeasons = 5,
            numberOfEpisodes = 41
        ),
        MovieDto(
            id = 1396,
            name = "Breaking Bad",
            overview = "Walter White, a New Mexico chemistry teacher, is diagnosed with Stage III cancer and given a prognosis of two years left to live. He chooses to enter a dangerous world of prescription-free methamphetamine manufacturing.",
            posterPath = "/ztkUQFLlC19CCMYHW9o1zWhJAGq.jpg",
            backdropPath = "/9faGSFi5jam6pDWGNd0p8J2vMFQ.jpg",
            firstAirDate = "2008-01-20",
            voteAverage = 8.9,
            voteCount = 14500,
            genreIds = listOf(18, 80),
            mediaType = "tv",
            numberOfSeasons = 5,
            numberOfEpisodes = 62
        ),
        MovieDto(
            id = 94605,
            name = "Arcane",
            overview = "Amid the stark discord of twin cities Piltover and Zaun, two sisters fight on rival sides of a war between magic technologies and incompatible convictions.",
            posterPath = "/fqldf2t8ztc9aiwn3k6mlX3tvRT.jpg",
            backdropPath = "/7q448SV7ogG72L9vgn5utqS95v4.jpg",
            firstAirDate = "2021-11-06",
            voteAverage = 8.8,
            voteCount = 4200,
            genreIds = listOf(16, 10765, 10759, 18),
            mediaType = "tv",
            numberOfSeasons = 2,
            numberOfEpisodes = 18
        ),
        MovieDto(
            id = 66732,
            name = "Stranger Things",
            overview = "When a young boy vanishes, a small town uncovers a mystery involving secret experiments, terrifying supernatural forces and one strange little girl.",
            posterPath = "/49WJfeN0moxb9IPfGn8AIqMGskD.jpg",
            backdropPath = "/56v2KjBlU4XaOv9rVYEQypROD7P.jpg",
            firstAirDate = "2016-07-15",
            voteAverage = 8.6,
            voteCount = 17100,
            genreIds = listOf(10765, 9648, 18),
            mediaType = "tv",
            numberOfSeasons = 4,
            numberOfEpisodes = 34
        ),
        MovieDto(
            id = 1399,
            name = "Game of Thrones",
            overview = "Seven noble families fight for control of the mythical land of Westeros. Friction between the houses leads to full-scale war. All while a very ancient evil awakens in the farthest north.",
            posterPath = "/1XS1oqL89opfnbLl8WnZY1O1uJx.jpg",
            backdropPath = "/2OMB0ynKlyIenMJWI2Dy9IWT4c.jpg",
            firstAirDate = "2011-04-17",
            voteAverage = 8.4,
            voteCount = 23900,
            genreIds = listOf(10765, 18, 10759),
            mediaType = "tv",
            numberOfSeasons = 8,
            numberOfEpisodes = 73
        ),
        MovieDto(
            id = 126308,
            name = "Shōgun",
            overview = "When a mysterious European ship is found marooned in a nearby fishing village, Lord Yoshii Toranaga discovers secrets that could tip the scales of power and devastate his formidable enemies.",
            posterPath = "/7O4iVfOMQmdCSxhOg1WNzG1AgYT.jpg",
            backdropPath = "/v4suVsY0j1x1g5mN40R8aY3x1H4.jpg",
            firstAirDate = "2024-02-27",
            voteAverage = 8.5,
            voteCount = 1150,
            genreIds = listOf(18, 10768),
            mediaType = "tv",
            numberOfSeasons = 1,
            numberOfEpisodes = 10
        ),
        MovieDto(
            id = 100088,
            name = "The Last of Us",
            overview = "Twenty years after modern civilization has been destroyed, Joel, a hardened survivor, is hired to smuggle Ellie, a 14-year-old girl, out of an oppressive quarantine zone.",
            posterPath = "/uKvVjHNqB5VmOrdxqAt2V7JMrRI.jpg",
            backdropPath = "/uDgy6hyPd82kOHh6I95FLtLnj6p.jpg",
            firstAirDate = "2023-01-15",
            voteAverage = 8.6,
            voteCount = 5200,
            genreIds = listOf(18, 10759),
            mediaType = "tv",
            numberOfSeasons = 1,
            numberOfEpisodes = 9
        )
    )

    // Built on each access so the air dates stay relative to today.
    val sampleUpcomingSeries: List<MovieDto> get() = listOf(
        MovieDto(
            id = 241001,
            name = "A Knight of the Seven Kingdoms",
            overview = "A century before the events of Game of Thrones, two unlikely heroes wandered Westeros: Ser Duncan the Tall and his squire, Egg.",
            posterPath = "/1XS1oqL89opfnbLl8WnZY1O1uJx.jpg",
            backdropPath = "/2OMB0ynKlyIenMJWI2Dy9IWT4c.jpg",
            firstAirDate = futureIsoDate(42),
            voteAverage = 8.2,
            voteCount = 95,
            genreIds = listOf(10765, 18, 10759),
            mediaType = "tv",
            numberOfSeasons = 1,
            numberOfEpisodes = 6
        ),
        MovieDto(
            id = 241002,
            name = "Blade Runner 2099",
            overview = "Set fifty years after the events of 2049, a new blade runner investigates a secret buried deep within Los Angeles.",
            posterPath = "/7O4iVfOMQmdCSxhOg1WNzG1AgYT.jpg",
            backdropPath = "/56v2KjBlU4XaOv9rVYEQypROD7P.jpg",
            firstAirDate = futureIsoDate(110),
            voteAverage = 8.0,
            voteCount = 88,
            genreIds = listOf(10765, 9648, 18),
            mediaType = "tv",
            numberOfSeasons = 1,
            numberOfEpisodes = 8
        )
    )

    /**
     * Movies that also set originalLanguage and originCountry. The movie branch of
     * getSampleDetails searches them, but none of their ids has a trailer key, tagline or runtime
     * entry. They therefore get the else values: the 693134 key, the generic tagline and a runtime
     * of 120.
     */
    val sampleIndiaMovies = listOf(
        MovieDto(
            id = 579974,
            title = "RRR",
            overview = "A fearless revolutionary and an officer in the British force, who once shared a deep bond, decide to join forces and chart out an inspirational path of freedom against the despotic rulers.",
            posterPath = "/nEufeZlyAOLqO2brrs0yeF1lgXO.jpg",
            backdropPath = "/kYgQzzjNis5jJalYtIHgrom0gOx.jpg",
            releaseDate = "2022-03-24",
            voteAverage = 7.8,
            voteCount = 1350,
            genreIds = listOf(28, 18),
            originalLanguage = "te",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 872906,
            title = "Jawan",
            overview = "An emotional journey of a prison warden, driven by a personal vendetta while keeping up to a promise made years ago, recruits inmates to commit outrageous crimes that shed light on corruption.",
            posterPath = "/jFt1gS4BGHlK8xt76Y81Alp4dbt.jpg",
            backdropPath = "/ctMserH8g2SeOAnCw5gFjdQF8mo.jpg",
            releaseDate = "2023-09-07",
            voteAverage = 7.2,
            voteCount = 620,
            genreIds = listOf(28, 53),
            originalLanguage = "hi",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 20453,
            title = "3 Idiots",
            overview = "Rascal. Joker. Dreamer. Genius... From the moment he arrives at India's most prestigious university, Rancho's outsized optimism turns everything upside down.",
            posterPath = "/66A9MqXOyVFCssoloscw79z8Tew.jpg",
            backdropPath = "/u7kuUaySqXHkEZq3Q4A25X9f78m.jpg",
            releaseDate = "2009-12-23",
            voteAverage = 8.0,
            voteCount = 2400,
            genreIds = listOf(18, 35),
            originalLanguage = "hi",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 781732,
            title = "Animal",
            overview = "A hardened son's obsessive love for his father leads him down a dark, violent path of vengeance across the criminal underworld.",
            posterPath = "/hr9rjR3J0xBBKmlJ4n3gHId9ccx.jpg",
            backdropPath = "/rLb2cs60836tQ5J4W2yM7jD2N1Y.jpg",
            releaseDate = "2023-12-01",
            voteAverage = 6.7,
            voteCount = 410,
            genreIds = listOf(28, 80, 18),
            originalLanguage = "hi",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 801688,
            title = "Kalki 2898 AD",
            overview = "Set in a post-apocalyptic future year 2898 AD, an ancient prophecy unfolds as a modern avatar rises to protect the last hope of humanity.",
            posterPath = "/rstcMBsZ4P6sN0lT4Q3F5l9k2f0.jpg",
            backdropPath = "/2KGxQFV9Wp1MshPBf8BuqWUgVAz.jpg",
            releaseDate = "2024-06-27",
            voteAverage = 7.4,
            voteCount = 380,
            genreIds = listOf(878, 28, 12),
            originalLanguage = "te",
            originCountry = listOf("IN")
        )
    )

    /**
     * Series searched by the TV branch of getSampleDetails. None of their ids appears in the
     * trailer, season, cast or tagline tables, so their details come entirely from the else
     * branches, including a single generated season.
     */
    val sampleIndiaSeries = listOf(
        MovieDto(
            id = 84105,
            name = "Mirzapur",
            overview = "A shocking incident at a wedding procession ignites a series of events entangling the lives of two families in the lawless city of Mirzapur.",
            posterPath = "/p0qM8hhlMA5Y0652A4hU61V8fX5.jpg",
            backdropPath = "/8m32rT67v5sV9887jH1o5q7c1y7.jpg",
            firstAirDate = "2018-11-16",
            voteAverage = 8.4,
            voteCount = 540,
            genreIds = listOf(80, 18, 10759),
            mediaType = "tv",
            numberOfSeasons = 3,
            numberOfEpisodes = 29,
            originalLanguage = "hi",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 101352,
            name = "Panchayat",
            overview = "A comedy-drama which captures the journey of an engineering graduate who joins as secretary of a Panchayat office in a remote village.",
            posterPath = "/2dE8wM3N5aP6tE7i6jQ1S4a8vQ3.jpg",
            backdropPath = "/uKvVjHNqB5VmOrdxqAt2V7JMrRI.jpg",
            firstAirDate = "2020-04-03",
            voteAverage = 8.9,
            voteCount = 410,
            genreIds = listOf(35, 18),
            mediaType = "tv",
            numberOfSeasons = 3,
            numberOfEpisodes = 24,
            originalLanguage = "hi",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 93352,
            name = "The Family Man",
            overview = "A working man from the National Investigation Agency tries to protect the nation from terrorism while keeping his family safe.",
            posterPath = "/6nB3g0aW4tF8d1rE6n7R4mL9o0Y.jpg",
            backdropPath = "/56v2KjBlU4XaOv9rVYEQypROD7P.jpg",
            firstAirDate = "2019-09-20",
            voteAverage = 8.6,
            voteCount = 490,
            genreIds = listOf(10759, 18, 35),
            mediaType = "tv",
            numberOfSeasons = 2,
            numberOfEpisodes = 19,
            originalLanguage = "hi",
            originCountry = listOf("IN")
        ),
        MovieDto(
            id = 79744,
            name = "Sacred Games",
            overview = "A link in their pasts leads an honest cop to a fugitive gang boss, whose cryptic warning spurs the officer on a quest to save Mumbai.",
            posterPath = "/4fR2u4e4O0g7v1u8xK4S2u3jT5F.jpg",
            backdropPath = "/9faGSFi5jam6pDWGNd0p8J2vMFQ.jpg",
            firstAirDate = "2018-07-06",
            voteAverage = 8.2,
            voteCount = 620,
            genreIds = listOf(80, 18, 9648),
            mediaType = "tv",
            numberOfSeasons = 2,
            numberOfEpisodes = 16,
            originalLanguage = "hi",
            originCountry = listOf("IN")
        )
    )

    /**
     * Subset built from existing objects by position: indices 0, 2, 5, 6 and 7 of sampleMovies and
     * 0 of sampleIndiaMovies. It holds the same instances, not copies. Shortening a source list
     * below these indices makes object initialization throw IndexOutOfBoundsException.
     */
    val sampleNetflixMovies = listOf(
        sampleMovies[0],
        sampleMovies[2],
        sampleMovies[5],
        sampleMovies[6],
        sampleMovies[7],
        sampleIndiaMovies[0]
    )

    /**
     * Same positional reuse: sampleSeries 0 to 3 and sampleIndiaSeries index 3. Reordering either
     * source list silently changes which series appear here.
     */
    val sampleNetflixSeries = listOf(
        sampleSeries[0],
        sampleSeries[1],
        sampleSeries[2],
        sampleSeries[3],
        sampleIndiaSeries[3]
    )

    /**
     * Mixes three series with two movies in one list. The series keep the mediaType "tv" set
     * above, and the movies never set it, so a reader can tell the two kinds apart only from
     * fields such as mediaType, name or title.
     */
    val samplePrimeHits = listOf(
        sampleIndiaSeries[0],
        sampleIndiaSeries[1],
        sampleIndiaSeries[2],
        sampleMovies[1],
        sampleMovies[4]
    )

    /**
     * Builds one detail record; isTv picks the branch and therefore which lists count as a match.
     * An id found only in the other group still falls back to that branch's first entry. For
     * example, getSampleDetails(1396) without isTv returns the details of 693134, the first movie.
     */
    fun getSampleDetails(id: Int, isTv: Boolean = false): MovieDetailsDto {
        // Both searches run on every call, whatever isTv is. The + concatenation reads the
        // upcoming getter, so each call builds fresh upcoming objects. find returns the first
        // match in list order, so a duplicate id would resolve to the earlier list.
        val matchedMovie = (sampleMovies + sampleUpcomingMovies + sampleIndiaMovies).find { it.id == id }
        // An upcoming series found here carries the firstAirDate computed during this call, so two
        // calls made on different days return different dates.
        val matchedSeries = (sampleSeries + sampleUpcomingSeries + sampleIndiaSeries).find { it.id == id }

        // Series branch. Every table below is keyed on the resolved item's id, not on the
        // requested id. An unknown id therefore gets the trailer, seasons, cast and tagline of
        // 71446 through the fallback.
        if (isTv) {
            // sampleSeries[0] is id 71446. An upcoming or sampleIndiaSeries id resolves to itself,
            // because matchedSeries searches those lists too.
            val item = matchedSeries ?: sampleSeries[0]
            // Trailer key per series id, passed as the key of the single VideoDto below. The else
            // value repeats the 71446 key, so sampleIndiaSeries and upcoming series all share that
            // trailer.
            val customKey = when (item.id) {
                1396 -> "HhesaQXLuRY" // Breaking Bad
                1399 -> "KPLWWIOCOOQ" // Game of Thrones
                71446 -> "_InqQJRqGW4" // Money Heist
                94605 -> "fXmAurh012s" // Arcane
                66732 -> "b9EkMc79ZSU" // Stranger Things
                126308 -> "yMf4zOXzH3s" // Shogun
                100088 -> "uLtkt8BonwM" // The Last of Us
                else -> "_InqQJRqGW4"
            }
            // Hand-written season tables exist only for 71446, 1396 and 94605. Every other series
            // gets one generated season, whose episode count is the series' numberOfEpisodes or 10
            // and whose airDate is ReleaseDateUtils.formatToJanStyle applied to firstAirDate.
            val seasons = when (item.id) {
                // Five seasons with their own poster paths. The episodeCount values 15, 16, 10, 8
                // and 10 are written into this table and are not derived from the lists that
                // getSampleEpisodes returns for the same seasons.
                71446 -> listOf(
                    SeasonDto(id = 1, name = "Season 1", overview = "The Professor plans the biggest heist.", posterPath = "/reEMJA1uzscCbkpeRJeTT2bjqUp.jpg", seasonNumber = 1, episodeCount = 15, airDate = "2017-05-02"),
                    SeasonDto(id = 2, name = "Season 2", overview = "The police close in on the Royal Mint.", posterPath = "/xGexTKCJDkl12dTW4YCBDXWb1AD.jpg", seasonNumber = 2, episodeCount = 16, airDate = "2017-10-16"),
                    SeasonDto(id = 3, name = "Season 3", overview = "The gang reunites to rescue Rio.", posterPath = "/yDHYTjA3R0neXIguistDm4wNfeD.jpg", seasonNumber = 3, episodeCount = 10, airDate = "2019-07-19"),
                    SeasonDto(id = 4, name = "Season 4", overview = "Chaos escalates inside the Bank of Spain.", posterPath = "/euYIwmwkmz95mnExrPy4vA2naio.jpg", seasonNumber = 4, episodeCount = 8, airDate = "2020-04-03"),
                    SeasonDto(id = 5, name = "Season 5", overview = "The final stand of the heist.", posterPath = "/xOMo8BRK7PfcJv9JCnx7s520ffq.jpg", seasonNumber = 5, episodeCount = 10, airDate = "2021-09-03")
                )
                // Season ids 11 to 15 here and 21 to 22 below keep ids distinct across the three
                // tables, and the generated season uses 31. These tables leave posterPath null.
                1396 -> listOf(
                    SeasonDto(id = 11, name = "Season 1", overview = "Walter enters the drug trade.", posterPath = null, seasonNumber = 1, episodeCount = 7, airDate = "2008-01-20"),
                    SeasonDto(id = 12, name = "Season 2", overview = "Heisenberg rises.", posterPath = null, seasonNumber = 2, episodeCount = 13, airDate = "2009-03-08"),
                    SeasonDto(id = 13, name = "Season 3", overview = "Gus Fring expands operations.", posterPath = null, seasonNumber = 3, episodeCount = 13, airDate = "2010-03-21"),
                    SeasonDto(id = 14, name = "Season 4", overview = "Face off.", posterPath = null, seasonNumber = 4, episodeCount = 13, airDate = "2011-07-17"),
                    SeasonDto(id = 15, name = "Season 5", overview = "All hail the king.", posterPath = null, seasonNumber = 5, episodeCount = 16, airDate = "2012-07-15")
                )
                // Two seasons. Any series not matched above, including every sampleIndiaSeries and
                // upcoming id, uses the generated single season instead.
                94605 -> listOf(
                    SeasonDto(id = 21, name = "Season 1", overview = "Twin cities clash.", posterPath = null, seasonNumber = 1, episodeCount = 9, airDate = "2021-11-06"),
                    SeasonDto(id = 22, name = "Season 2", overview = "The climax of Piltover and Zaun.", posterPath = null, seasonNumber = 2, episodeCount = 9, airDate = "2024-11-09")
                )
                else -> listOf(
                    SeasonDto(id = 31, name = "Season 1", overview = "Complete Season 1", posterPath = null, seasonNumber = 1, episodeCount = item.numberOfEpisodes ?: 10, airDate = ReleaseDateUtils.formatToJanStyle(item.firstAirDate))
                )
            }
            // A named cast with profile image paths exists only for 71446; every other series gets
            // the three generic members below.
            val tvCast = if (item.id == 71446) {
                listOf(
                    CastMemberDto(701, "Álvaro Morte", "The Professor (Sergio)", "/h1co81Qa92HLq0qhX1ioG1kgvQk.jpg"),
                    CastMemberDto(702, "Úrsula Corberó", "Tokyo (Silene Oliveira)", "/r3A7ev7Qkj0LRhX2NdL1j14aD7i.jpg"),
                    CastMemberDto(703, "Pedro Alonso", "Berlin (Andrés de Fonollosa)", "/lJloTOheuQSirSLXq3309GZ0Oi8.jpg"),
                    CastMemberDto(704, "Itziar Ituño", "Raquel Murillo (Lisbon)", "/nPJdtQRiqbeJwVqL7QyF7qA5wL4.jpg"),
                    CastMemberDto(705, "Miguel Herrán", "Rio (Aníbal Cortés)", "/BE2sdjpgsa2rNTFa66f7upkaOP.jpg"),
                    CastMemberDto(706, "Jaime Lorente", "Denver (Daniel Ramos)", "/elSlNg0WqjSrfGaxK5q7P96L4R6.jpg")
                )
            } else {
                // Generic cast with ids 501 to 503 and null image paths, shared by all series
                // except 71446.
                listOf(
                    CastMemberDto(501, "Lead Star", "Main Character", null),
                    CastMemberDto(502, "Co-Star", "Key Partner", null),
                    CastMemberDto(503, "Supporting Star", "Allied Role", null)
                )
            }

            // TV detail record. title falls back to "Series" and overview to an empty string when
            // null, numberOfEpisodes defaults to 10, and the date goes into firstAirDate, not
            // releaseDate. When isUpcoming is true for the item, numberOfSeasons becomes 0 and
            // status "Upcoming". Otherwise it is the item's value or 1, with status "Ended /
            // Complete". "similar" is sampleSeries without the item and is not cut, so it holds 6
            // entries for a series from that list and 7 for any other.
            return MovieDetailsDto(
                id = item.id,
                title = item.name ?: "Series",
                name = item.name,
                tagline = when (item.id) {
                    // Tagline keyed on the resolved id. Ids without an entry, including all
                    // sampleIndiaSeries and upcoming series, get the generic line.
                    71446 -> "The greatest heist in history."
                    1396 -> "Change the equation."
                    94605 -> "Every legend has a beginning."
                    66732 -> "Every ending has a beginning."
                    1399 -> "Winter is coming."
                    126308 -> "Destiny is no matter of chance."
                    100088 -> "When you're lost in the darkness, look for the light."
                    else -> "Binge the complete series."
                },
                overview = item.overview ?: "",
                posterPath = item.posterPath,
                backdropPath = item.backdropPath,
                firstAirDate = item.firstAirDate,
                voteAverage = item.voteAverage,
                voteCount = item.voteCount,
                numberOfSeasons = if (item.isUpcoming) 0 else item.numberOfSeasons ?: 1,
                numberOfEpisodes = item.numberOfEpisodes ?: 10,
                status = if (item.isUpcoming) "Upcoming" else "Ended / Complete",
                genres = tvGenres.filter { it.id in (item.genreIds ?: emptyList()) },
                videos = VideosDto(
                    results = listOf(
                        VideoDto("tv_trailer", customKey, "Official Trailer", "YouTube", "Trailer")
                    )
                ),
                credits = CreditsDto(
                    cast = tvCast
                ),
                seasons = seasons,
                similar = MoviePageResponse(
                    results = sampleSeries.filter { it.id != item.id }
                )
            )
        } else {
            // Movie branch. Unknown ids, and series ids passed without isTv, resolve to
            // sampleMovies[0], id 693134, whose tables then supply every per-id value below.
            val item = matchedMovie ?: sampleMovies[0]
            // Trailer key per movie id. The else value repeats the 693134 key, so
            // sampleIndiaMovies and upcoming movies share that trailer.
            val customKey = when (item.id) {
                693134 -> "Way9Dexny3w" // Dune 2
                872585 -> "uYPbbksJxIg" // Oppenheimer
                157336 -> "zSWdZVtXT7E" // Interstellar
                27205 -> "YoHD9XEInc0" // Inception
                155 -> "EXeTwQWrcwY" // Dark Knight
                533535 -> "73_1biulkYk" // Deadpool
                1022789 -> "LEjhY15eCx0" // Inside Out 2
                569094 -> "cqGjhVJWtEg" // Spider-Verse
                else -> "Way9Dexny3w"
            }
            // Movie detail record. title falls back to "Movie" when null, and status is "Upcoming"
            // when isUpcoming is true, otherwise "Released". budget, revenue and the two-member
            // generic cast are the same constants for every movie. "similar" keeps up to five
            // other sampleMovies in list order with page 1. For 693134 that is entries 1 to 5; for
            // a matched sampleIndiaMovies or upcoming id, nothing is filtered out, so it is
            // entries 0 to 4.
            return MovieDetailsDto(
                id = item.id,
                title = item.title ?: "Movie",
                tagline = when (item.id) {
                    // Tagline keyed on the resolved id. The same eight ids as the trailer table
                    // have entries, and everything else gets the generic line.
                    693134 -> "Long live the fighters."
                    872585 -> "The world forever changes."
                    157336 -> "Mankind was born on Earth. It was never meant to die here."
                    27205 -> "Your mind is the scene of the crime."
                    155 -> "Why so serious?"
                    533535 -> "Everyone deserves a happy ending."
                    1022789 -> "Make room for new emotions."
                    569094 -> "It's how you wear the mask that matters."
                    else -> "Experience the cinema sensation."
                },
                overview = item.overview ?: "",
                posterPath = item.posterPath,
                backdropPath = item.backdropPath,
                releaseDate = item.releaseDate,
                voteAverage = item.voteAverage,
                voteCount = item.voteCount,
                runtime = when (item.id) {
                    // Runtime per id for the same eight movies. Every other id, including
                    // sampleIndiaMovies and upcoming movies, gets 120.
                    693134 -> 166
                    872585 -> 180
                    157336 -> 169
                    27205 -> 148
                    155 -> 152
                    533535 -> 128
                    1022789 -> 96
                    569094 -> 140
                    else -> 120
                },
                status = if (item.isUpcoming) "Upcoming" else "Released",
                budget = 190000000L,
                revenue = 711844358L,
                genres = genres.filter { it.id in (item.genreIds ?: emptyList()) },
                videos = VideosDto(
                    results = listOf(
                        VideoDto("trailer_1", customKey, "Official Trailer", "YouTube", "Trailer", true)
                    )
                ),
                credits = CreditsDto(
                    cast = listOf(
                        CastMemberDto(1, "Lead Actor", "Main Character", null),
                        CastMemberDto(2, "Supporting Star", "Companion", null)
                    )
                ),
                similar = MoviePageResponse(
                    results = sampleMovies.filter { it.id != item.id }.take(5),
                    page = 1
                )
            )
        }
    }

    /**
     * Returns one season's episodes for a series id. Upcoming series yield an empty list, 71446
     * has written or patterned seasons, and every other id gets generated episodes. An unknown
     * seriesId or seasonNumber therefore never causes an error.
     */
    fun getSampleEpisodes(seriesId: Int, seasonNumber: Int): List<EpisodeDto> {
        // Reads the upcoming getter, so each call builds fresh upcoming objects just to compare
        // ids. Only ids 241001 and 241002 take this early return.
        if (sampleUpcomingSeries.any { it.id == seriesId }) {
            return emptyList()
        }
        // Seasons 1 and 2 are written out with 9 and 6 episodes. Seasons 3 and 4 are generated
        // with 8 each. Any other seasonNumber, including 0 or 6, falls into the else branch of 10
        // episodes.
        if (seriesId == 71446) { // Money Heist specific mappings
            return when (seasonNumber) {
                // Episode ids 101 to 109 put the season in the hundreds place and the episode in
                // the units. Every episode of this series uses the same image path.
                1 -> listOf(
                    EpisodeDto(101, "Episode 1: Do as Planned", "The Professor recruits a young female robber and seven other criminals for a grand heist, targeting the Royal Mint of Spain.", 1, 1, "2017-05-02", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.4, 610, 48),
                    EpisodeDto(102, "Episode 2: Lethal Negligence", "Hostage negotiator Raquel makes initial contact with the Professor. One of the hostages is a crucial part of the thieves' plans.", 2, 1, "2017-05-09", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.2, 530, 42),
                    EpisodeDto(103, "Episode 3: Misfire", "Police capture an image of the face of one of the robbers. Raquel is suspicious of the gentleman she meets at a bar.", 3, 1, "2017-05-16", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.3, 510, 50),
                    EpisodeDto(104, "Episode 4: Trojan Horse", "Raquel suffers a personal crisis with her ex-husband. The hostages are frightened by the sound of gunfire they heard.", 4, 1, "2017-05-23", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.2, 490, 51),
                    EpisodeDto(105, "Episode 5: Groundhog Day", "The thieves let a medical team enter the Mint, and an undercover policeman sneaks in with them.", 5, 1, "2017-05-30", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.1, 480, 44),
                    EpisodeDto(106, "Episode 6: The Hot Cold War", "Mónica's condition worsens. The Professor enjoys the fruits of his latest strategy, but another threat looms.", 6, 1, "2017-06-06", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.3, 510, 45),
                    EpisodeDto(107, "Episode 7: Cool Instability", "A break in the investigation and a mistake by one of the thieves puts the Professor at serious risk of being unmasked.", 7, 1, "2017-06-13", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.5, 540, 48),
                    EpisodeDto(108, "Episode 8: You Asked for It", "Raquel discovers a clue that leads her closer to the Professor's safe house. Tension mounts inside the Mint.", 8, 1, "2017-06-20", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.6, 560, 43),
                    EpisodeDto(109, "Episode 9: Whoever Keeps Trying It", "The Professor races to the Toledo estate. Inside the Mint, the robbers offer hostages a choice: money or freedom?", 9, 1, "2017-06-27", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.7, 590, 55)
                )
                // Ids 201 to 206 follow the same season-times-100 scheme as season 1.
                2 -> listOf(
                    EpisodeDto(201, "Episode 1: The Masked Ball", "The police interrogate the captured hostage. Tokyo attempts a daring rescue while Berlin takes command.", 1, 2, "2017-10-16", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.3, 490, 43),
                    EpisodeDto(202, "Episode 2: Matter of Time", "Raquel searches the warehouse. The thieves prepare for a major confrontation as time runs out.", 2, 2, "2017-10-23", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.4, 510, 45),
                    EpisodeDto(203, "Episode 3: The Theory of Don Quixote", "Raquel undergoes a polygraph test. Inside, the countdown begins for the tunnel excavation.", 3, 2, "2017-10-30", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.5, 520, 47),
                    EpisodeDto(204, "Episode 4: Total Exhaustion", "The police send in the tactical squad. Berlin makes a heroic stand to buy his friends time.", 4, 2, "2017-11-06", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.8, 620, 50),
                    EpisodeDto(205, "Episode 5: The End of the Road", "The grand climax of the heist at the Royal Mint of Spain. Can they escape with billions in cash?", 5, 2, "2017-11-13", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.9, 710, 54),
                    EpisodeDto(206, "Episode 6: Bella Ciao", "The emotional goodbye and the escape route opens into international waters.", 6, 2, "2017-11-20", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 9.1, 850, 55)
                )
                // Seasons 3 and 4 are built from the loop index, so all of their episodes share
                // one air date and the same overview text.
                3 -> (1..8).map {
                    // For it = 3: id 303, title "Part 3 • Episode 3", Double 8.2 + (3 % 4) * 0.2,
                    // about 8.8, next Int 450 + 45 = 495, and last Int 48. The Double cycles over
                    // four steps, so it = 4 and it = 8 drop back to 8.2. Double arithmetic can
                    // leave tiny rounding digits in such values.
                    EpisodeDto(300 + it, "Part 3 • Episode $it", "The crew reunites to rescue Rio and targets the Bank of Spain with an audacious new plan.", it, 3, "2019-07-19", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.2 + (it % 4) * 0.2, 450 + it * 15, 45 + it)
                }
                4 -> (1..8).map {
                    // Same pattern offset to 400, with base values 8.3 and 490. For example, it =
                    // 8 gives id 408, Double 8.3 + 0 = 8.3, Int 490 + 120 = 610 and last Int 54.
                    EpisodeDto(400 + it, "Part 4 • Episode $it", "Lives are on the line as the Professor's plan begins to unravel and the team faces enemies inside and outside.", it, 4, "2020-04-03", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.3 + (it % 4) * 0.2, 490 + it * 15, 46 + it)
                }
                else -> (1..10).map {
                    // Ten episodes whose Double cycles over five steps: it = 4 gives 8.5 + 0.4 =
                    // 8.9 and it = 5 drops to 8.5. Every unmatched seasonNumber returns this same
                    // list, with 5 as its fifth argument whatever season was requested.
                    EpisodeDto(500 + it, "Part 5 • Episode $it", "The army surrounds the Bank of Spain. Sierra captures the Professor. The grand series finale begins.", it, 5, "2021-09-03", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.5 + (it % 5) * 0.1, 550 + it * 20, 48 + it)
                }
            }
        } else {
            // The episode count depends only on seasonNumber, never on seriesId or the series'
            // numberOfEpisodes. Seasons above 4, and zero or negative numbers, get 8, so the
            // result is never empty.
            val count = when (seasonNumber) {
                1 -> 8
                2 -> 9
                3 -> 8
                4 -> 10
                else -> 8
            }
            // Builds count episodes numbered from 1, with every field computed from it and the two
            // parameters.
            return (1..count).map {
                // The id packs series, season and episode: 1396, season 2, episode 3 gives 139600
                // + 20 + 3 = 139623. The month digit is (it % 8) + 1, so episode 3 gets month 04
                // and episode 8 wraps to 01, always on day 15 of the same year. The literal 0
                // prefix works because that digit stays between 1 and 8. The Double is 8.1 + (it %
                // 6) * 0.1, about 8.4 for it = 3, and the last Int is 45 + (it % 15), which is 48.
                EpisodeDto(seriesId * 100 + seasonNumber * 10 + it, "Episode $it", "The stakes intensify in Season $seasonNumber. Secrets come to light as crucial decisions shape the journey ahead.", it, seasonNumber, "2022-0${(it % 8) + 1}-15", "/wKpQvdfzsOf7hKWwU0H8sSXZh1T.jpg", 8.1 + (it % 6) * 0.1, 350 + it * 12, 45 + (it % 15))
            }
        }
    }
}
