package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public SoapSerializationEnvelope(int version) { }
	public void setOutputSoapObject(Object soapObject) { bodyOut = soapObject; }
	public Object getResponse() throws IOException { return null; }
}
