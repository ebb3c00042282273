/*
 * Accepts a TLS server only when its chain validates against the single certificate built from
 * strings[4]. The constructor parses that certificate and puts it into an empty in-memory key
 * store under alias strings[3]. It then keeps the first X509TrustManager that the default factory
 * builds over that store. checkServerTrusted checks the leaf's validity dates and then defers to
 * that manager. verify applies the platform default host name check unless the static
 * rejectHostnames flag is set. If construction fails, trustManager stays null and server checks
 * throw.
 */
package cn.jiguang.device;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cn.jiguang.log.JLogger;

public final class PinnedCertVerifier implements HostnameVerifier, X509TrustManager {
    private static final String[] strings;
    // When set, every host name is rejected.
    public static boolean rejectHostnames;
    /**
     * Stays null when any step of the constructor throws or no X509TrustManager is produced.
     */
    private X509TrustManager trustManager;

    static {
        String[] decoded = new String[8];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        strings = decoded;
        PinnedCertVerifier.rejectHostnames = false;
    }

    // Each character is XORed with a key repeating every five positions.
    private static String decode(String obfuscatedString) {
        char[] chars = obfuscatedString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public PinnedCertVerifier() {
        super();
        try {
            // strings[2] is the certificate type name handed to CertificateFactory.
            CertificateFactory certFactory = CertificateFactory.getInstance(PinnedCertVerifier.strings[2]);
            InputStream certStream = new ByteArrayInputStream(PinnedCertVerifier.strings[4].getBytes());
            X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(certStream);
            certStream.close();
            KeyStore.TrustedCertificateEntry certEntry = new KeyStore.TrustedCertificateEntry(certificate);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which must happen before setEntry
            // or the KeyStore rejects it as uninitialized.
            store.load(null, null);
            store.setEntry(PinnedCertVerifier.strings[3], certEntry, null);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Because the store holds only the embedded certificate, that certificate is the sole
            // trust anchor of the resulting managers.
            trustManagerFactory.init(store);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            int i = 0;
            // The loop returns at the first X509TrustManager; later managers are ignored.
            while(i < trustManagers.length) {
                TrustManager manager = trustManagers[i];
                if(manager instanceof X509TrustManager) {
                    this.trustManager = ((X509TrustManager)manager);
                    return;
                }

                ++i;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Only logs, and returns without examining chain or authType.
        JLogger.debug(PinnedCertVerifier.strings[1], PinnedCertVerifier.strings[7]);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        JLogger.debug(PinnedCertVerifier.strings[1], PinnedCertVerifier.strings[6]);
        // A null or empty chain skips this block and reaches the exception at the end.
        if(chain != null && chain.length != 0) {
            if(chain[0] != null) {
                // This throws CertificateExpiredException or CertificateNotYetValidException when
                // the current time is outside the leaf's range, before any path check runs.
                chain[0].checkValidity();
            }

            // The chain must lead to the embedded certificate.
            if(this.trustManager == null) {
                throw new CertificateException("No trust manager available");
            }
            this.trustManager.checkServerTrusted(chain, authType);
            return;
        }

        throw new CertificateException(PinnedCertVerifier.strings[5]);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        JLogger.debug(PinnedCertVerifier.strings[1], PinnedCertVerifier.strings[0]);
        // Returns the issuers accepted by the pinned manager, which come from the single stored
        // certificate.
        return this.trustManager.getAcceptedIssuers();
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // The && short-circuits, so when rejectHostnames is true the default verifier is not
        // consulted and every host fails.
        return !PinnedCertVerifier.rejectHostnames && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
