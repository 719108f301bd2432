/*
 * Picks a TLS socket adapter for Android 10 (API 29) and later and hands socket setup, protocol
 * negotiation, cleartext policy and logging to it or to platform services. The adapter list is
 * built once per instance. Both socket methods use the first adapter whose matchesSocket accepts
 * the socket, and do nothing or return null when no adapter matches.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

/**
 * Platform for Android 10 (API 29) and later.
 */
class AndroidPlatform : Platform() {
    /**
     * listOfNotNull drops the adapters whose buildIfSupported returned null, and the filter then
     * drops any that report themselves unsupported; list order sets the matching priority.
     */
    private val socketAdapters = listOfNotNull(
            BuiltInSocketAdapter.buildIfSupported(),
            SecurityProviderSocketAdapter.buildIfSupported(),
            PackageSocketAdapter("com.google.android.gms.org.conscrypt")
    ).filter { it.isSupported() }

    /**
     * Falls back to the parent implementation when TrustManagerCertificatePinner.buildIfSupported
     * returns null for this trust manager.
     */
    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificatePinner =
            TrustManagerCertificatePinner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)

    override fun configureTlsExtensions(
            sslSocket: SSLSocket,
            hostname: String?,
            protocols: List<Protocol>
    ) {
        val socketAdapter = socketAdapters.firstOrNull { it.matchesSocket(sslSocket) }
        socketAdapter?.configureTls(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val socketAdapter = socketAdapters.find { it.matchesSocket(sslSocket) }
        return socketAdapter?.getSelectedProtocol(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance()
                .isCleartextTrafficPermitted(hostname)
    }

    override fun log(message: String, level: Int, t: Throwable?) {
        PlatformLogger.log(level, message, t)
    }

    companion object {
        /**
         * Evaluated once, when the companion is first used, so later calls reuse the cached
         * result.
         */
        private val isSupported = AndroidPlatformSupport.isSupported() && Build.VERSION.SDK_INT >= 29

        fun buildIfSupported(): Platform? = if (isSupportedSdk()) AndroidPlatform() else null

        fun isSupportedSdk() = isSupported
    }
}
