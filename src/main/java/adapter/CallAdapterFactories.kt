package adapter

import retrofit2.CallAdapter
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

/**
 * The call adapter of the app's Retrofit services: RxJava 3 types (suspend methods need none).
 */
object CallAdapterFactories {
    fun create(): CallAdapter.Factory = RxJava3CallAdapterFactory.create()
}
