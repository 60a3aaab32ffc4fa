/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named element in a namespace
 * with ordered named properties (text values or nested SoapObjects). Only what EcardUtil and the
 * stand-in envelope use.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	protected String namespace;
	protected String name;
	protected List<String> propertyNames = new ArrayList<String>();
	protected List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String name) {
		// A missing name gives null in this stub, unlike ksoap2, which throws a RuntimeException.
		int i = propertyNames.indexOf(name);
		return i < 0 ? null : propertyValues.get(i);
	}

	public int getPropertyCount() {
		return propertyNames.size();
	}

	public String getPropertyName(int i) {
		return propertyNames.get(i);
	}

	public Object getProperty(int i) {
		return propertyValues.get(i);
	}
}
