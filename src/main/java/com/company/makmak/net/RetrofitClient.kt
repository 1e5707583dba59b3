/*
 * Builds one shared Retrofit instance over OkHttp with a 110-second connect timeout, 30-second
 * read and write timeouts, connection retry, basic request logging, Gson parsing and RxJava2
 * Observable returns. getInstance hands out the single RetrofitClient. createReq then attaches
 * Accept, language and bearer-token headers through the logging builder and creates the service
 * proxy. The base URL comes from the makmak.baseUrl system property, falling back to a built-in
 * address.
 */
package com.company.makmak.net

import android.util.Log
import com.company.makmak.util.AppUtils
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor() {

    private val builder = OkHttpClient.Builder()
    var loggingBuilder = LoggingInterceptor.Builder()
    var mRetrofit: Retrofit? = null

    /**
     * Kotlin initialises this object on first access, so the client is built once, on the first
     * getInstance call.
     */
    private object Holder {
        var instance = RetrofitClient()
    }

    companion object {
        fun getInstance(): RetrofitClient = Holder.instance

        val MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg")
        val client = OkHttpClient()

        // The system properties makmak.baseUrl / makmak.wsBaseUrl point the app at another server (runs and tests: the stand-ins)
        val baseUrl: String = System.getProperty("makmak.baseUrl", "https://service.example/api/")
        val wsBaseUrl: String = System.getProperty("makmak.wsBaseUrl", "wss://service.example/ws")
    }

    init {
        builder.connectTimeout(110, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)

        // 日志拦截
        loggingBuilder
            .loggable(true)
            .setLevel(Level.BASIC)
            .log(Log.INFO)
            .request("Request").response("Response")
        builder.addInterceptor(loggingBuilder.build())

        val client = builder.build()
        // Retrofit requires the base URL to end with a slash, so any makmak.baseUrl override must
        // too.
        mRetrofit = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client).build()
    }

    /**
     * Reads the token from AppUtils afresh on each call.
     */
    fun <T> createReq(service: Class<T>): T? {

        // 请求头通过日志拦截器的 Builder 添加
        loggingBuilder.addHeader("Accept", "application/json")
            .addHeader("language", "zh-tw")
            .addHeader("Authorization", "Bearer " + AppUtils().getStringValue("token"))

        return mRetrofit?.create(service)
    }
}
