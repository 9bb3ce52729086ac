/*
 * Adapts an IDns to OkHttp's resolver: the proxied lookup is tried first, and a null result falls
 * back to the system resolver.
 */
package tv.athena.http.okhttp

import java.net.InetAddress

import okhttp3.Dns

import tv.athena.http.api.IDns

class OkHttpDns(val proxyDns: IDns) : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        return proxyDns.lookup(hostname) ?: run {
            val defenceDns = Dns.SYSTEM.lookup(hostname)
            defenceDns
        }
    }

}
