/* Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope with HttpURLConnection and parses the answer. */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	public boolean debug;
	private final String url;
	private final int timeout;
	public HttpTransportSE(String url) { this(url, 20000); }
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Posts the envelope's call with the SOAPAction header and reads the answer into its bodyIn. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			envelope.write(out);
		}
		try (InputStream in = connection.getInputStream()) {
			envelope.parse(in);
		}
	}
}
