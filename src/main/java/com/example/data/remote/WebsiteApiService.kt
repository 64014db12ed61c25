/*
 * Declares the Retrofit contract for a single PHP endpoint, api.php, where the "action" query
 * parameter selects the operation. Each method's default action value already names its operation,
 * so callers normally leave it alone. Reads are GET calls driven by query parameters. Account,
 * session and watchlist-sharing writes are POST calls whose DTO body is serialized by the
 * converter the Retrofit instance was built with. Every method is a suspend function, so an HTTP
 * failure or an unparseable body surfaces as a thrown exception rather than a returned error
 * value.
 */
package com.example.data.remote

import com.example.data.model.DismissSharedWatchlistRequestDto
import com.example.data.model.GuestSessionRequestDto
import com.example.data.model.ShareWatchlistRequestDto
import com.example.data.model.ShareWatchlistResponseDto
import com.example.data.model.SharedWatchlistResponseDto
import com.example.data.model.SimpleApiResponseDto
import com.example.data.model.UserAuthResponseDto
import com.example.data.model.UserLoginRequestDto
import com.example.data.model.UserRegisterRequestDto
import com.example.data.model.UserSessionRequestDto
import com.example.data.model.WebsiteAppHomeResponse
import com.example.data.model.WebsiteCatalogResponse
import com.example.data.model.WebsiteDetailResponse
import com.example.data.model.WebsiteGenresResponse
import com.example.data.model.WebsiteHomeResponse
import com.example.data.model.WebsitePingResponse
import com.example.data.model.WebsiteSeasonResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WebsiteApiService {

    @GET("api.php")
    suspend fun ping(
        @Query("action") action: String = "ping"
    ): WebsitePingResponse

    @GET("api.php")
    suspend fun getWebsiteHome(
        @Query("action") action: String = "home",
        @Query("lite") lite: Int = 1
    ): WebsiteHomeResponse

    @GET("api.php")
    suspend fun getAppHome(
        @Query("action") action: String = "app_home",
        @Query("trending_window") trendingWindow: String = "day"
    ): WebsiteAppHomeResponse

    /**
     * Retrofit drops null query parameters from the URL, so only the filters a caller sets are
     * sent. The exception is sort, which defaults to "popularity" and is omitted only when null is
     * passed explicitly. The flags ott, ottOnly and liveTmdb are Ints rather than Booleans, so ott
     * = 1 is sent as "&ott=1".
     */
    @GET("api.php")
    suspend fun getCatalog(
        @Query("action") action: String = "catalog",
        @Query("type") type: String = "all",
        @Query("category") category: String? = null,
        @Query("genre") genre: String? = null,
        @Query("genre_id") genreId: Int? = null,
        @Query("country") country: String? = null,
        @Query("language") language: String? = null,
        @Query("year") year: Int? = null,
        @Query("date_gte") dateGte: String? = null,
        @Query("date_lte") dateLte: String? = null,
        @Query("min_rating") minRating: Double? = null,
        @Query("min_votes") minVotes: Int? = null,
        @Query("ott") ott: Int? = null,
        @Query("ott_only") ottOnly: Int? = null,
        @Query("sort") sort: String? = "popularity",
        @Query("q") query: String? = null,
        @Query("live_tmdb") liveTmdb: Int? = null,
        @Query("page") page: Int = 1
    ): WebsiteCatalogResponse

    /**
     * Returns the same WebsiteCatalogResponse type as getCatalog, so both result sets can go
     * through one mapping path; unlike getCatalog, the query is required here.
     */
    @GET("api.php")
    suspend fun tmdbSearch(
        @Query("action") action: String = "tmdb_search",
        @Query("q") query: String,
        @Query("page") page: Int = 1
    ): WebsiteCatalogResponse

    /**
     * The type is a free-form string checked only by the server, and lite defaults to 1 as it does
     * in getWebsiteHome.
     */
    @GET("api.php")
    suspend fun getDetail(
        @Query("action") action: String = "detail",
        @Query("id") id: Int,
        @Query("type") type: String,
        @Query("lite") lite: Int = 1
    ): WebsiteDetailResponse

    /**
     * Fetches one season by show id and season number; no lite flag is sent for this action.
     */
    @GET("api.php")
    suspend fun getSeason(
        @Query("action") action: String = "season",
        @Query("id") id: Int,
        @Query("season") season: Int
    ): WebsiteSeasonResponse

    @GET("api.php")
    suspend fun getGenres(
        @Query("action") action: String = "genres",
        @Query("type") type: String
    ): WebsiteGenresResponse

    /**
     * Registration, login, guest sessions and session checks all return UserAuthResponseDto, so
     * callers can handle every authentication result through one path.
     */
    @POST("api.php")
    suspend fun registerUser(
        @Query("action") action: String = "user_register",
        @Body body: UserRegisterRequestDto
    ): UserAuthResponseDto

    @POST("api.php")
    suspend fun loginUser(
        @Query("action") action: String = "user_login",
        @Body body: UserLoginRequestDto
    ): UserAuthResponseDto

    @POST("api.php")
    suspend fun createOrRefreshGuestSession(
        @Query("action") action: String = "guest_session",
        @Body body: GuestSessionRequestDto
    ): UserAuthResponseDto

    @POST("api.php")
    suspend fun checkUserSession(
        @Query("action") action: String = "user_session",
        @Body body: UserSessionRequestDto
    ): UserAuthResponseDto

    @POST("api.php")
    suspend fun shareWatchlist(
        @Query("action") action: String = "share_watchlist",
        @Body body: ShareWatchlistRequestDto
    ): ShareWatchlistResponseDto

    /**
     * Reading a shared watchlist is a GET keyed only by the token in the URL, whereas creating and
     * dismissing a share are POSTs with JSON bodies.
     */
    @GET("api.php")
    suspend fun getSharedWatchlist(
        @Query("action") action: String = "shared_watchlist",
        @Query("token") token: String
    ): SharedWatchlistResponseDto

    /**
     * Returns only the generic SimpleApiResponseDto, unlike the other watchlist calls.
     */
    @POST("api.php")
    suspend fun dismissSharedWatchlist(
        @Query("action") action: String = "dismiss_shared_watchlist",
        @Body body: DismissSharedWatchlistRequestDto
    ): SimpleApiResponseDto
}
