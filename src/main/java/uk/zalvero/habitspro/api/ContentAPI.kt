package uk.zalvero.habitspro.api

import retrofit.Callback
import retrofit.http.GET

/**
 * The content server's list of items, fetched with Retrofit; the answer arrives on the callback.
 */
interface ContentAPI {
    @GET("/content")
    fun content(callback: Callback<List<Item>>)
}
