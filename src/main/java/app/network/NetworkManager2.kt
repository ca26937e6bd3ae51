/*
 * Builds one OkHttp client, one Retrofit instance and one ApiService, shared through the companion
 * singleton. Each request passes the body-level logging interceptor, whose output is dropped. It
 * then passes the header interceptor, which adds the language, platform and version headers.
 * RetrofitUrlManager wraps the client builder, and the base URL comes from a configured url with a
 * fixed fallback host.
 */
package app.network

import app.api.ApiService
import java.util.concurrent.TimeUnit
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class NetworkManager2 private constructor() {


    companion object {

        // Log output is discarded
        private fun logMessage(message: String) {
        }

        private var instance: NetworkManager2? = null

        @Synchronized
        fun getInstance(): NetworkManager2 {
            // Synchronized, so concurrent first calls that come through here create only one
            // instance.
            return getOrCreateInstance()!!
        }

        fun getOrCreateInstance(): NetworkManager2? {
            if (instance == null) {
                instance = NetworkManager2()
            }
            return instance
        }

        /**
         * Copies the request with three fixed headers before passing it down the chain.
         */
        private fun addHeaders(chain: Interceptor.Chain): Response {
            val request: Request = chain.request().newBuilder()
                .addHeader("language", "en")
                .addHeader("platform", "Android")
                .addHeader("version", "1.0.1.0")
                .build()
            return chain.proceed(request)
        }
    }


    var loggingInterceptor: HttpLoggingInterceptor =
        HttpLoggingInterceptor { message: String -> logMessage(message) }.setLevel(HttpLoggingInterceptor.Level.BODY)
    /**
     * Interceptors run in the order they are added, so the logging interceptor sees each request
     * before the headers are added.
     */
    var okHttpClient: OkHttpClient = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .addInterceptor { chain ->
            addHeaders(
                chain
            )
        }
        .build()
    /**
     * The scalars converter is asked first, so String and primitive bodies are handled before
     * Gson.
     */
    var retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(StandInServer.url ?: "http://www.firmware-server.example")
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
    /**
     * Fields initialize top to bottom, so okHttpClient must come before retrofit and retrofit
     * before apiService.
     */
    var apiService: ApiService = retrofit.create(ApiService::class.java)

}
