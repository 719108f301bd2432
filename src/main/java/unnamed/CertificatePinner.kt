/*
 * Declares a hostname-based certificate check that returns a certificate list or throws
 * SSLPeerUnverifiedException; create asks Platform.get() to build the implementation around a
 * given X509TrustManager.
 */
package unnamed

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

abstract class CertificatePinner {
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun verifyCertificates(peerCertificates: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        /**
         * Returns the platform's implementation for the given trust manager.
         */
        fun create(manager: X509TrustManager): CertificatePinner = Platform.get()
            .buildCertificatePinner(manager)
    }
}
