/*
 * Lets an app swap in its own hostname-to-address resolution for HTTP calls.
 */
package tv.athena.http.api

import java.net.InetAddress

/**
 * A custom DNS; null sends the lookup to the system DNS.
 */
interface IDns {
    fun lookup(hostname: String): List<InetAddress>?
}
