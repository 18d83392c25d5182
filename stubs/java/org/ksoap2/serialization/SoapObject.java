/* Stand-in for ksoap2's SoapObject: a SOAP element with named properties. */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	final String namespace, name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() { return values.size(); }

	public Object getProperty(int index) { return values.get(index); }

	public Object getProperty(String name) { return values.get(names.indexOf(name)); }
}
