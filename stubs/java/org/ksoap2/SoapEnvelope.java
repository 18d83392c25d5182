/* Stand-in for ksoap2's SoapEnvelope (not served by any registry): the request and answer bodies of a SOAP 1.1 call. */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public Object bodyIn;
	public Object bodyOut;

	public abstract void write(OutputStream out) throws IOException;

	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
