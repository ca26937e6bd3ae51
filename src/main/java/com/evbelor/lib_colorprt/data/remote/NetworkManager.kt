package com.evbelor.lib_colorprt.data.remote

import com.blankj.utilcode.util.d

import java.util.concurrent.TimeUnit

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.x_2

import v4.q_2

import w4.g_2

import x4.a_2

import y4.k_2

/**
 * description: 网络请求管理
 */
class NetworkManager private constructor() {

    var loggingInterceptor: HttpLoggingInterceptor? =
        HttpLoggingInterceptor { message ->
            "retrofitBack = $message"
        }.d(HttpLoggingInterceptor.Level.BODY)

    var mOkHttpClient: x_2? = null

    var mRetrofit: q_2? = null

    var mAtlasService: AtlasService

    init {
        // Wrapping the builder with RetrofitUrlManager lets its Domain-Name headers redirect
        // hosts.
        mOkHttpClient =
            RetrofitUrlManager.getInstance().with(x_2.b_2())
                .h(5, TimeUnit.SECONDS)
                .c(5, TimeUnit.SECONDS)
                .a(loggingInterceptor)
                .a { chain ->
                    val original = chain.T()
                    // Request customization: add request headers
                    val requestBuilder = original.h()
                        .a("Platform", "Android")
                        .a("version", d.c())

                    val request = requestBuilder.b()
                    chain.c(request)
                }
                .b()
        // Calls without their own host resolve against APP_DEFAULT_DOMAIN.
        mRetrofit = q_2.b_2()
            .c(AtlasApi.APP_DEFAULT_DOMAIN)
            .b(k_2.d())
            .a(g_2.d())
            .b(a_2.d())
            .g(mOkHttpClient)
            .e()
        // mRetrofit was assigned just above, so the assertion holds.
        mAtlasService = mRetrofit!!.d(AtlasService::class.java)
    }

    companion object {
        /**
         * Built lazily on first read. The getter never returns null.
         */
        private var instance: NetworkManager? = null
            get() {
                if (field == null) {
                    field = NetworkManager()
                }
                return field
            }

        /**
         * Private instance is read only here, so the lock keeps concurrent first callers on one
         * instance.
         */
        @Synchronized
        fun get(): NetworkManager {
            return instance!!
        }
    }
    
    
}
