package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class HttpTransportSE {
	public boolean debug;
	public HttpTransportSE(String url) { }
	public HttpTransportSE(String url, int timeout) { }
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException { }
}
