/* Stand-in for ksoap2's SoapPrimitive: a text value of a SOAP answer. */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	SoapPrimitive(String value) { this.value = value; }

	public String toString() { return value; }
}
