/*
 * Talks to an update host over a plain socket and builds TLS sockets that pin a stored
 * certificate. The plain path is startComm, then sendDataPacketAndReceive for each packet, then
 * cancel. Each response starts with a two-byte length header. getCertificates loads the
 * certificate into the static mCertificate when the stored fingerprint matches the configured one.
 * The static getConnection reads that field, so getCertificates must succeed first. The TLS trust
 * manager accepts a self-signed server certificate when its issuer matches and the stored
 * certificate's key verifies it; every other chain goes to the platform's default trust manager.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IPAYUpdateHostComm {

	/**
	 * Static, so it is shared by every instance and by the static getConnection; it stays null
	 * until getCertificates parses a certificate.
	 */
	private static X509Certificate mCertificate;

	/**
	 * Byte count of the length prefix on each response; the prefix is copied into the returned
	 * array too.
	 */
	public static final int LENGHT_OF_SIZE_HEADER = 2;

	private String mHostAddress;

	private int mHostPort;

	/**
	 * Compared in getCertificates with the fingerprint read from MPOSGetCertificate; null means no
	 * certificate is loaded.
	 */
	private byte[] mCertificateFingerPrint;

	// Used in communication
	private Socket mSocket = null;

	// Indicates if a certificate fingerprint has been found or not
	private boolean mIsFingerprintFound = true;

	public IPAYUpdateHostComm(String hostAddress, int portNumber, byte[] certificateFingerPrint){
		mHostAddress = hostAddress;
		mHostPort = portNumber;
		mCertificateFingerPrint = certificateFingerPrint;
	}

	/**
	 * Starts the communication with the selected host
	 */
	public void startComm(){
		if (mCertificateFingerPrint != null) {
			int length = mCertificateFingerPrint.length;
		}
		try {
			mSocket = new Socket(mHostAddress,mHostPort);
			// Read timeout of 40000 ms. A read that waits longer throws, and
			// sendDataPacketAndReceive then returns null.
			mSocket.setSoTimeout(40000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the certificate needed for an SSL connection with the selected host and stores it
	 * (used when connecting)
	 */
	public void getCertificates(){
		CertificateFactory certificateFactory;
		try {
			MPOSGetCertificate certificate = new MPOSGetCertificate();
			// A null fingerprint only sets mIsFingerprintFound to false and logs, leaving
			// mCertificate as it was.
			if (mCertificateFingerPrint != null) {
				if (certificate.equals(certificate.ReadFingerprints(false, 1),
						mCertificateFingerPrint)) {
					certificateFactory = CertificateFactory.getInstance("X.509");
					// The certificate bytes are parsed as X.509 and kept in the static field for
					// later getConnection calls.
					InputStream inStream = new ByteArrayInputStream(certificate.ReadCertificate(false, 1));
					mCertificate = (X509Certificate) certificateFactory.generateCertificate(inStream);
					inStream.close();
				} else if (certificate.equals(certificate.ReadFingerprints(false, 1),
						mCertificateFingerPrint)) {
					certificateFactory = CertificateFactory.getInstance("X.509");
					InputStream inStream = new ByteArrayInputStream(certificate.ReadCertificate(false, 1));
					mCertificate = (X509Certificate) certificateFactory.generateCertificate(inStream);
					inStream.close();
				}
			} else {
				mIsFingerprintFound = false;
				Log.e("Stage 4/5 Update: ", "No fingerprint found.");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the given data packet to the selected host
	 * @param packet - request
	 * @param skipResults - if true, returns right after sending without reading a response
	 * @return the response of the selected host on the request
	 */
	public byte[] sendDataPacketAndReceive(byte[] packet, boolean skipResults) {
		InputStream inputStream = null;
		byte[] response, tempResponse, sizeHeader;
		int bytesRead = 0;

		// Needs the socket from startComm; a short write returns null before anything is read.
		if (IPAYHostCommunication.Write(mSocket, packet, 0, packet.length) != packet.length) {
			return null;
		}

		try {
			inputStream = mSocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With skipResults a null return does not signal failure, since the packet was already
		// written.
		if (skipResults)
			return null;

		sizeHeader = new byte[LENGHT_OF_SIZE_HEADER];

		try {
			// A single read may return fewer than two bytes; any count other than two, or an
			// exception (bytesRead stays 0), gives null.
			bytesRead = inputStream.read(sizeHeader, 0, LENGHT_OF_SIZE_HEADER);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bytesRead == LENGHT_OF_SIZE_HEADER) {
			// The header is turned into text by bytesToHex and parsed base 16. If that yields
			// "012C", the body is 300 bytes and the buffer holds 302, header included.
			int responseBytesTotal = Integer.parseInt(MPOSCommunication.bytesToHex(sizeHeader),
					16) + LENGHT_OF_SIZE_HEADER;

			tempResponse = new byte[responseBytesTotal];
			System.arraycopy(sizeHeader, 0, tempResponse, 0, LENGHT_OF_SIZE_HEADER);
			// The read continues at offset 2 and asks only for the bytes still missing from the
			// total.
			bytesRead += IPAYHostCommunication.Read(inputStream, tempResponse, bytesRead, responseBytesTotal -
					bytesRead);

			if (bytesRead != responseBytesTotal) {
				// On a short body the partly filled buffer is zeroed and null is returned, so no
				// truncated response leaves the method.
				Arrays.fill(tempResponse, 0, tempResponse.length,  new Byte("0"));
				response = null;
			}
			else {
				response = tempResponse;
			}
		}
		else {
			response = null;
		}

		return response;
	}

	/**
	 * Closes the opened socket
	 */
	public void cancel(){
		try {
			// Closing the socket also ends any read that is blocked on it.
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an SSLSocket to the selected host
	 * @param ip - host IP
	 * @param port - host port
	 * @return - the created SSLSocket
	 */
	public static SSLSocket getConnection(String ip, int port) throws IOException {
		TrustManagerFactory tmf = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Creates an empty in-memory keystore whose only trust anchor is mCertificate, stored
			// under its subject name.
			keyStore.load(null, null);
			keyStore.setCertificateEntry(mCertificate.getSubjectX500Principal().getName(), mCertificate);

			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		X509TrustManager defaultTrustManager = null;
		// Keeps the first X509TrustManager and logs the subject and issuer of each accepted
		// issuer.
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				defaultTrustManager = (X509TrustManager)tm;

				X509Certificate[] certs = defaultTrustManager.getAcceptedIssuers();
				for (int i=0 ; i < certs.length ; i++) {
					Log.d("ANCHOR", "S:"+certs[i].getSubjectDN().getName()+"\nI:"+certs[i].getIssuerDN().getName());
				}
				break;
			}
		}
		final X509TrustManager finalTm = defaultTrustManager;
		TrustManager[] trustManagers = new TrustManager[]{ new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return finalTm.getAcceptedIssuers();
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
				// A certificate whose issuer equals its subject is self-signed; only that case is
				// checked against the stored certificate.
				if (certificates[0].getIssuerDN().equals(certificates[0].getSubjectDN())) {
					// The issuer name goes through a fixed text substitution, then is compared
					// with the stored issuer name ignoring case.
					String trusted1 = certificates[0].getIssuerDN().toString().replace("Intercard", "ICARD");
					if (trusted1.equalsIgnoreCase(mCertificate.getIssuerDN().toString())
							&& isSignedBy(certificates[0], mCertificate)) {
						return;
					}

					// Self-signed certificate not matching the stored one: validate it against the trust anchors
					finalTm.checkServerTrusted(certificates, authType);
				} else {
					finalTm.checkServerTrusted(certificates, authType);
				}
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain,
										   String authType) throws CertificateException {
				finalTm.checkClientTrusted(chain, authType);
			}
		} };

		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			// The null key managers mean no client certificate is offered; only the custom trust
			// manager above is installed.
			sc.init(null, trustManagers, null);

			SSLSocketFactory f = sc.getSocketFactory();

			return (SSLSocket) f.createSocket(ip, port);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return null;
	}

	private static boolean isSignedBy(X509Certificate certificate, X509Certificate issuer) {
		try {
			// verify throws when the signature doesn't match the issuer's key. Every
			// GeneralSecurityException is mapped to false.
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
