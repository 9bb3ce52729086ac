/*
 * Top-level builders create a fresh HttpWrapper, run the init block on it to set fields and
 * callbacks, and then either enqueue or execute it. The overloads without a class argument fix the
 * result type to String.
 */
@file:JvmName("HttpWrapperKt")

package tv.athena.httpadapter

import tv.athena.http.api.IResponse

fun httpEnqueue(init: HttpWrapper<String>.() -> Unit) =
    httpEnqueue(String::class.java, init)

fun httpExecute(init: HttpWrapper<String>.() -> Unit): IResponse<String>? {
    val wrapper = HttpWrapper<String>()
    wrapper.init()
    return wrapper.exclude(String::class.java)
}

fun <M> httpEnqueue(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit) {
    val wrapper = HttpWrapper<M>()
    wrapper.init()
    wrapper.enqueue(resultType)
}

fun <M> httpExecute(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit): IResponse<M>? {
    val wrapper = HttpWrapper<M>()
    wrapper.init()
    return wrapper.exclude(resultType)
}
