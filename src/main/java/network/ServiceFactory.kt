package network

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.zenvetia.jixiang.base.BaseResponse
import common.KeyValueStore
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Makes the Retrofit services: Gson bodies, the stored `user_token` sent with every request, and
 * `LiveData<BaseResponse<T>>` returns, where a call that fails becomes a failed BaseResponse.
 */
object ServiceFactory {
    const val TOKEN_HEADER = "token"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = KeyValueStore.store().decodeString("user_token", "")
            val request = chain.request().newBuilder()
            if (!token.isNullOrEmpty()) request.header(TOKEN_HEADER, token)
            chain.proceed(request.build())
        }.build()
    }

    fun <T> create(service: Class<T>, baseUrl: String): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addCallAdapterFactory(LiveDataCallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    /**
     * A service whose calls time out after [timeoutSeconds] and answer plain `Call`s on the main
     * thread, as Retrofit does on a device. The callers' [flag] is always false and its meaning is
     * not in the code, so it changes nothing.
     */
    fun <T> createService(service: Class<T>, baseUrl: String, timeoutSeconds: Long, flag: Boolean): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addCallAdapterFactory(LiveDataCallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    /** As [create], for slow calls (uploads): [timeoutSeconds] to connect, send and read. */
    fun <T> create(service: Class<T>, baseUrl: String, timeoutSeconds: Int): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client.newBuilder().connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS).readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS).build())
        .addCallAdapterFactory(LiveDataCallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    /** A service whose calls time out after [timeoutSeconds] (the two flags are not used here). */
    fun <T> create(service: Class<T>, baseUrl: String, timeoutSeconds: Long, b1: Boolean, b2: Boolean): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build())
        .addCallAdapterFactory(LiveDataCallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    private object LiveDataCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != LiveData::class.java) return null
            return LiveDataCallAdapter<Any>(getParameterUpperBound(0, returnType as ParameterizedType))
        }
    }

    /** Sends the call once, when the LiveData is first observed, and posts its answer. */
    private class LiveDataCallAdapter<R>(private val bodyType: Type) : CallAdapter<R, LiveData<R>> {
        override fun responseType(): Type = bodyType

        override fun adapt(call: Call<R>): LiveData<R> = object : LiveData<R>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                if (!started.compareAndSet(false, true)) return
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        val body = response.body()
                        postValue(body ?: failure(response.code(), response.message()))
                    }

                    override fun onFailure(call: Call<R>, t: Throwable) {
                        postValue(failure(-1, t.message ?: t.javaClass.simpleName))
                    }
                })
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun failure(code: Int, msg: String): R = BaseResponse.failure<Any>(code, msg) as R
    }
}
