/*
 * Reports device connectivity through the platform ConnectivityManager, polls in the background
 * while the app is in offline mode, and checks certificate pins on an established HTTPS
 * connection. For pinning, the public method builds the platform's default X509 trust manager, the
 * private overload has the server chain validated and rebuilt by X509TrustManagerExtensions, then
 * hashes each certificate's public key with SHA-256 and compares the colon-separated upper-case
 * hex from FormatterUtils.formatByteArray against the given pins. Pins must therefore be in that
 * hex form, and a chain that fails platform validation is rejected before any pin is compared.
 */
package com.caldalio.umabase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.X509TrustManagerExtensions;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.managers.CommonBookingManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetUtils {

    /**
     * The state of internet connection is unobtainable (some error occurred)
     */
    public static final int STATE_ERROR = -1;
    /**
     * no internet connection
     */
    public static final int STATE_NO_CONNECTION = 0;

    public static final int STATE_READY_WIFI = 1;
    public static final int STATE_READY_MOBILE = 2;

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as not
     * connected here.
     */
    public static boolean IsThereInternetConnection(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static int getInternetConnectionState(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo gives STATE_ERROR, not STATE_NO_CONNECTION; only a present but
        // disconnected network gives the latter.
        if (networkInfo != null) {
            if (networkInfo.isConnected())
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_WIFI:
                        return STATE_READY_WIFI;

                    // Any other connected type, such as mobile, Ethernet or Bluetooth, is reported
                    // as STATE_READY_MOBILE.
                    default:
                        return STATE_READY_MOBILE;
                }

            else
                return STATE_NO_CONNECTION;
        } else
            return STATE_ERROR;
    }


    /**
     * Starts a <STRONG>periodic</STRONG> task that periodically checks
     * the connection (every five seconds) when in offline mode <BR>
     * The tasks terminates when connection is up
     *
     * @param appController
     * @param commonBookingController
     */
    public static void startPeriodicConnectionRecoverCheck(final AppController appController, final CommonBookingManager commonBookingController) {
        //start connection recover task
        final PeriodicConnectionRecoverTask periodicConnectionRecoverTask = new PeriodicConnectionRecoverTask(appController, commonBookingController);
        AsyncUtils.execute(periodicConnectionRecoverTask);
    }

    private static class PeriodicConnectionRecoverTask implements Runnable {
        private final AppController controller;
        private final CommonBookingManager commonBookingManager;

        public PeriodicConnectionRecoverTask(final AppController controller, final CommonBookingManager commonBookingController) {
            this.controller = controller;
            this.commonBookingManager = commonBookingController;
        }

        @Override
        public void run() {
            // The sleep comes first, so the first check runs five seconds after start and the task
            // sleeps once even if offline mode has already ended; an interrupt is swallowed and
            // the loop carries on.
            do {
                try {
                    Thread.sleep(5 * 1000); //5 seconds
                } catch (Exception e) {
                }
                // Re-read after the sleep so no check is made once offline mode has ended.
                if (controller.isOfflineMode())
                    commonBookingManager.checkConnection(controller.getContext());

                //until the app leaves offline mode
            } while (controller.isOfflineMode());

        }

    }

    /**
     * Checks the SSL certificate pinning and throws {@link SSLPeerUnverifiedException} in case of a pinning error.
     *
     * @param connection the HttpsURLConnection to verify.
     * @throws SSLPeerUnverifiedException
     */
    public static void validatePinning(
        final HttpsURLConnection connection,
        final Set<String> pins
    ) throws NoSuchAlgorithmException, KeyStoreException, SSLException {
        X509TrustManager trustManager = null;
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm()
        );
        // A null KeyStore makes the factory use the platform's default trusted CA store.
        trustManagerFactory.init((KeyStore)null);

        // The first X509TrustManager found is used; any others are ignored.
        for (final TrustManager next : trustManagerFactory.getTrustManagers()) {
            if (next instanceof X509TrustManager) {
                trustManager = (X509TrustManager)next;
                break;
            }
        }

        validatePinning(new X509TrustManagerExtensions(trustManager), connection, pins);
    }

    /**
     * Synchronized on the class, so concurrent pin checks run one at a time.
     */
    private static synchronized void validatePinning(
        final X509TrustManagerExtensions trustManagerExt,
        final HttpsURLConnection connection,
        final Set<String> pins
    ) throws SSLException {

        final StringBuilder peerInfo = new StringBuilder(16);
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // The list comes from trustedChain, already validated up to a trusted root, so
            // intermediates and roots are checked as well as the leaf; a match on any one of them
            // accepts the connection.
            for (final X509Certificate certificate : trustedChain(trustManagerExt, connection)) {
                final byte[] publicKey = certificate.getPublicKey().getEncoded();
                digest.update(publicKey, 0, publicKey.length);
                // digest() returns the hash and resets the MessageDigest, so each certificate is
                // hashed on its own; the result looks like "AB:01:...".
                final String pin = FormatterUtils.formatByteArray(digest.digest());

                if (pins.contains(pin)) {
                    return;
                }

                // Non-matching pins and their subjects are collected only to build the failure
                // message.
                peerInfo.append("    sha256/").append(pin).append(" : ").append(certificate.getSubjectDN()).append('\n');
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        }

        // Reached when no certificate in the chain matched, including an empty chain.
        throw new SSLPeerUnverifiedException(
            "Certificate pinning failure\n" +
                "  Peer certificate chain:\n" +
                peerInfo
        );
    }

    private static List<X509Certificate> trustedChain(
        final X509TrustManagerExtensions trustManagerExt,
        final HttpsURLConnection connection
    ) throws SSLException {
        // getServerCertificates throws IllegalStateException before the connection is established,
        // so callers must connect first.
        final Certificate[] serverCerts = connection.getServerCertificates();
        final X509Certificate[] untrustedCerts = Arrays.copyOf(
            serverCerts,
            serverCerts.length,
            X509Certificate[].class
        );
        final String host = connection.getURL().getHost();
        try {
            // checkServerTrusted validates the chain for this host with the "RSA" auth type and
            // returns the chain it built; a CertificateException is wrapped as SSLException so
            // callers handle one exception type.
            return trustManagerExt.checkServerTrusted(untrustedCerts, "RSA", host);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

}
