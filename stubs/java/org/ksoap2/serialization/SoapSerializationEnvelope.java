/* Stand-in for ksoap2's SoapSerializationEnvelope: writes the request in the .NET style and reads the answer. */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SOAP 1.1 in the .NET style: the call element in its service's default namespace, plain text properties. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public boolean dotNet;
	public SoapSerializationEnvelope(int version) { }
	public void setOutputSoapObject(Object soapObject) { bodyOut = soapObject; }

	/** The call's first result, or null when the answer has none. */
	public Object getResponse() throws IOException {
		SoapObject body = (SoapObject) bodyIn;
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public void write(OutputStream out) throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope").startTag(ENV, "Body");
		xml.setPrefix("", call.namespace);
		xml.startTag(call.namespace, call.name);
		for (int i = 0; i < call.values.size(); i++)
			xml.startTag(call.namespace, call.names.get(i)).text(String.valueOf(call.values.get(i))).endTag(call.namespace, call.names.get(i));
		xml.endTag(call.namespace, call.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
		xml.endDocument();
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		int event;
		do event = p.next();
		while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.START_TAG && p.getName().equals("Body")));
		p.nextTag();
		bodyIn = read(p, true);
	}

	/** An element with child elements becomes a SoapObject, one with text only a SoapPrimitive. */
	private static Object read(XmlPullParser p, boolean object) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) o.addProperty(p.getName(), read(p, false));
			else if (p.getEventType() == XmlPullParser.TEXT) text.append(p.getText());
		}
		return object || o.getPropertyCount() > 0 ? o : new SoapPrimitive(text.toString());
	}
}
