/*
 * Lazily builds one Retrofit instance on the first read of client and hands back that same
 * instance on every later read. It uses an OkHttp client with 60-second read and connect timeouts,
 * a lenient Gson converter, and a base URL taken from a system property with a built-in default.
 */
package com.it.retrorxroom.Rest

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Stays null until the first read of client, which fills it.
     */
    private var retrofit: Retrofit? = null
    val client: Retrofit
        get() {

            if (retrofit == null) {

                // Converting 60 seconds to seconds gives 60, so both timeouts are one minute.
                val oneMin = TimeUnit.SECONDS.toSeconds(60)
                val okHttpClient = OkHttpClient.Builder()
                    .readTimeout(oneMin, TimeUnit.SECONDS)
                    .connectTimeout(oneMin,  TimeUnit.SECONDS)
                    .build()

                val gson = GsonBuilder()
                    .setLenient()
                    .create()
                // The system property normetix.api.baseUrl points the app at another server (tests: a local one)
                val baseURL = System.getProperty("normetix.api.baseUrl", "https://fitness.example/app/api/v1/")
                // Any "baseurl" text is removed before use, and Retrofit rejects a base URL that
                // does not end in '/'.
                retrofit = Retrofit.Builder()
                    .baseUrl(baseURL.replace("baseurl", ""))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build()
            }
            return retrofit!!
        }

}
