/*
 * Builds one shared Retrofit ApiService on first use and hands it out through getService.
 * createRetrofit picks the base URL and attaches the OkHttp client from createOkHttpClient, which
 * chains a logging interceptor, then HeaderInterceptor, and sets timeouts. HeaderInterceptor
 * stamps version and platform headers on every request and turns form POST bodies into JSON
 * through createRequestBody. Because the service is cached, the base URL and client are fixed by
 * whichever call reaches getService first.
 */
package com.obdavex.redpacket.api

import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.mvp.ApiService
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.google.gson.Gson
import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit

object ApiManager {


    /**
     * 使用代理来实现单例
     */
    private val serviceLazy: Lazy<ApiService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createRetrofit().create(ApiService::class.java) }

    /**
     * The first call builds the service under a lock, and every later call returns that same
     * instance, so a stored line address changed afterwards has no effect here.
     */
    fun getService(): ApiService = serviceLazy.value


    private fun createRetrofit(): Retrofit{

        // Uses the stored line address when present, otherwise ServerConfig.getBaseUrl(). Retrofit
        // rejects a base URL that does not end in "/".
        val baseUrl = PreferenceUtils.get(RedPacketApplication.instance,"key_preference_line_on_address",
                ServerConfig.getBaseUrl()).toString()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /**
     * 创建client
     *
     * @return
     */
    private fun createOkHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        // BODY logs full request and response bodies in debug builds, and NONE turns logging off.
        if (ServerConfig.isDebug()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        }
        val cacheDirectory = File(RedPacketApplication.instance.cacheDir, "cache")
        Cache(cacheDirectory, (50 * 1024 * 1024).toLong())

        val builder = OkHttpClient.Builder()
        // Logging is added before the header interceptor, so the logged request shows the original
        // form body and lacks the X-VERSION and X-PLATFORM headers that are added later in the
        // chain.
        builder.addInterceptor(logging)
        builder.addInterceptor(provideInterceptor())
        //timeout
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.writeTimeout(5, TimeUnit.SECONDS)

        return builder.build()
    }


    /**
     * Holds no state, so one shared object serves every request the client makes.
     */
    private object HeaderInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            DateUtils.getVersionName(RedPacketApplication.instance)
            val builder = request.newBuilder()
            builder.header("X-VERSION", "1.1.0")
            builder.header("X-PLATFORM", "android")

            val requestWithHeaders = builder.build()
            // method() returns the same builder instance, so the headers set above stay on the
            // request that is finally sent.
            val newRequestBuilder = builder.method(requestWithHeaders.method(), requestWithHeaders.body())

            // Only POST bodies are rewritten, and GET and other methods go on with just the added
            // headers.
            if (requestWithHeaders.method() == "POST") {
                val map = HashMap<String, String>()
                val requestBody = requestWithHeaders.body()
                // A form POST is resent as JSON, built from the decoded names and values. With
                // duplicate names, the last value wins. An empty form becomes "{}". Other POST
                // bodies pass through unchanged.
                if (requestBody is FormBody) {
                    for (i in 0 until requestBody.size()) {
                        map[requestBody.name(i)] = requestBody.value(i)
                    }
                    newRequestBuilder.post(createRequestBody(map))
                } else {
                    newRequestBuilder.post(requestBody)
                }
            }
            return chain.proceed(newRequestBuilder.build())
        }

    }

    private fun provideInterceptor(): Interceptor {
        return HeaderInterceptor
    }

    /** 使用 JSON 的方式传递参数  */
    private fun createRequestBody(requestData: Map<String, Any>): RequestBody {

        // Starts empty, and the catch below leaves it empty, which sends a zero-length JSON body.
        var json = ""
        try {
            // The form values are already decoded text, and Gson escapes any quote or backslash
            // in them, so each value stays one JSON string.
            json = Gson().toJson(requestData, requestData.javaClass)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // The JSON text is sent with an explicit UTF-8 JSON content type, replacing the form
        // encoding.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
    }

}
