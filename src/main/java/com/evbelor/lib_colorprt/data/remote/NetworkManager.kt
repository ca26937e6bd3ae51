/*
 * Lazily built singleton that wires OkHttp, Retrofit and RetrofitUrlManager into one AtlasService.
 * Construction follows declaration order: the logging interceptor first, then the client, the
 * Retrofit instance and finally the service, so each step can use the one before it. Callers reach
 * it only through get().
 */
package com.evbelor.lib_colorprt.data.remote

import app.network.StandInServer
import com.blankj.utilcode.util.AppUtils

import java.util.concurrent.TimeUnit

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import retrofit2.converter.gson.GsonConverterFactory

import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * description: 网络请求管理
 */
class NetworkManager private constructor() {

    /**
     * At BODY level, the headers and body of every request and response are handed to this lambda.
     */
    var loggingInterceptor: HttpLoggingInterceptor? =
        HttpLoggingInterceptor { message ->
            "retrofitBack = $message"
        }.setLevel(HttpLoggingInterceptor.Level.BODY)

    var mOkHttpClient: OkHttpClient? = null

    var mRetrofit: Retrofit? = null

    var mAtlasService: AtlasService

    init {
        // Wrapping the builder in RetrofitUrlManager lets a Domain-Name header swap the host per
        // call. Interceptors run in the order added, so the logger sees each request before the
        // Platform and version headers are attached below; read and connect timeouts are both five
        // seconds.
        mOkHttpClient =
            RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor { chain ->
                    val original = chain.request()
                    // Request customization: add request headers
                    val requestBuilder = original.newBuilder()
                        .addHeader("Platform", "Android")
                        .addHeader("version", AppUtils.getAppVersionName())

                    val request = requestBuilder.build()
                    chain.proceed(request)
                }
                .build()
        // Calls without their own host resolve against APP_DEFAULT_DOMAIN, or the stand-in server when set.
        mRetrofit = Retrofit.Builder()
            .baseUrl(StandInServer.url ?: AtlasApi.APP_DEFAULT_DOMAIN)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(mOkHttpClient)
            .build()
        // The non-null assertion holds because mRetrofit was assigned in the previous statement.
        mAtlasService = mRetrofit!!.create(AtlasService::class.java)
    }

    companion object {
        private var instance: NetworkManager? = null
            get() {
                // The getter creates the manager on first read and returns that same instance
                // afterwards.
                if (field == null) {
                    field = NetworkManager()
                }
                return field
            }

        /**
         * Synchronized on the companion, so two threads calling get() first cannot both see null
         * and build two managers; the !! cannot fail because the getter has just filled the field.
         */
        @Synchronized
        fun get(): NetworkManager {
            return instance!!
        }
    }
    
    
}
