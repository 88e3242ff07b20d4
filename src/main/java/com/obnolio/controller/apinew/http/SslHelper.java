/*
 * Builds TLS settings for an HTTP client and reads download file names from responses.
 * createSslConfig combines optional pinned certificates, used as a second trust check after the
 * system store, with an optional BKS client key store for client certificates. The resulting
 * socket factory and trust manager are returned together. getFileName takes the name from the
 * Content-Disposition header, then from the URL's last path segment, and falls back to
 * "nofilename".
 */
package com.obnolio.controller.apinew.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;

public class SslHelper {
    /**
     * Holds a socket factory together with the trust manager it was built from.
     */
    public static class SslConfig{
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }
    /**
     * Either input may be missing. With no certificates only the system store is trusted, and with
     * no key store or password no client key managers are given. Checked crypto exceptions become
     * an AssertionError.
     */
    public static SslConfig createSslConfig(InputStream[] certificates, InputStream bksFile, String password) {
        SslConfig config = new SslConfig();
        try {
            TrustManager[] trustManagers = createTrustManagers(certificates);
            KeyManager[] keyManagers = createKeyManagers(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager x509TrustManager = null;
            if (trustManagers != null) {
                // 优先使用手机原本的信任管理器去校验服务器的证书是否合法
                // 如果校验不通过，再使用传入证书的信任管理器再校验一次
                x509TrustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));

            } else {
                // 使用手机本身信任的证书
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted CAs.
                trustManagerFactory.init((KeyStore) null);
                x509TrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            }
            // The trust manager passed here is the same object returned in config.trustManager, so
            // both fields agree.
            sslContext.init(keyManagers, new TrustManager[]{x509TrustManager}, null);

            config.socketFactory = sslContext.getSocketFactory();
            config.trustManager = x509TrustManager;
            return config;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each stream is parsed as one X.509 certificate and stored under the aliases "0", "1" and so
     * on in an in-memory key store. A failure at any point returns null, and the caller then uses
     * only the system trust store.
     */
    private static TrustManager[] createTrustManagers(InputStream... certificates) {
        TrustManager[] trustManagers = null;
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null initializes an empty key store, which is required before
                // entries can be set.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                    try {
                        // Streams are closed as they are consumed, so callers must not reuse them.
                        if (certificate != null) certificate.close();
                    } catch (IOException e) {
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return trustManagers;
    }

    private static KeyManager[] createKeyManagers(InputStream bksFile, String password) {
        KeyManager[] keyManagers = null;
        if (bksFile != null && password != null) {
            try {
                // The client store must be in BKS format, and the same password opens the store
                // and unlocks its keys. Any failure returns null.
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return keyManagers;
    }

    /**
     * Returns the first X509TrustManager, or null if the array holds none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Delegates to the platform default verifier of HttpsURLConnection.
     */
    public static class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Trusts a server chain if the system CAs accept it, or else if the supplied certificates do.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                // Only a CertificateException from the system check leads to the second check. An
                // exception from this call reaches the caller and rejects the chain.
                fallbackTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static String getFileName(Response response, String url)  {
        String filename = parseFileNameHeader(response);

        if (TextUtils.isEmpty(filename)) {
            filename = fileNameFromUrl(url);
        }

        if (TextUtils.isEmpty(filename)) {
            filename = "nofilename";
        }

        return filename;
    }

    private static String parseFileNameHeader(Response response) {
        String content = response.header("Content-Disposition");
        if (content != null) {
            String regex = "filename=";

            // Everything after "filename=" is taken to the end of the header, and quotes are
            // removed, so 'attachment; filename="a.pdf"' gives "a.pdf".
            int index = content.indexOf("filename=");
            if (index != -1) {
                String filename = content.substring(index + regex.length(), content.length());
                return filename.replaceAll("\"", "");
            }
        }

        return null;
    }

    /**
     * With a query string, the name lies between the last '/' before '?' and the '?', so
     * "/x/file.apk?v=2" gives "file.apk". Without one, the name is everything after the last '/'.
     */
    private static String fileNameFromUrl(String url) {
        int index = url.indexOf('?');
        // A '?' at position 0 or 1 is not treated as the start of a query.
        if (index > 1) {
            return url.substring(url.lastIndexOf('/', index) + 1, index);
        }

        return url.substring(url.lastIndexOf('/') + 1);
    }

}
