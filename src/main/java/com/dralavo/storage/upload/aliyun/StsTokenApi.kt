/*
 * Declares a POST endpoint that sends a z_2 body and returns a Stream of Rsp wrapping TokenData.
 */
package com.dralavo.storage.upload.aliyun

import reactive.Stream

import com.dralavo.storage.upload.core.Rsp

import http.POST

import http.Body

import okhttp3.z_2

interface StsTokenApi {
    @POST("/public/getStsToken")
    fun getStsToken(@Body req: z_2): Stream<Rsp<TokenData>>
}
