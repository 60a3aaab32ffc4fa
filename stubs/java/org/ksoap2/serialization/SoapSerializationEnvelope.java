/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
 * output SoapObject as the method element with one child element per property, and reads the
 * response body's first element back into a SoapObject (child elements become properties: text
 * for leaf elements, SoapObjects for nested ones). With dotNet the property elements take the
 * method's namespace, as .NET services expect; otherwise they have no namespace.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut instanceof SoapObject) {
			SoapObject so = (SoapObject) bodyOut;
			writer.setPrefix("", so.getNamespace());
			writeObject(writer, so);
		} else {
			super.writeBody(writer);
		}
	}

	private void writeObject(XmlSerializer writer, SoapObject so) throws IOException {
		writer.startTag(so.getNamespace(), so.getName());
		String childNs = dotNet ? so.getNamespace() : "";
		for (int i = 0; i < so.getPropertyCount(); i++) {
			Object value = so.getProperty(i);
			if (value instanceof SoapObject) {
				writeObject(writer, (SoapObject) value);
				continue;
			}
			writer.startTag(childNs, so.getPropertyName(i));
			if (value != null) {
				writer.text(value.toString());
			}
			writer.endTag(childNs, so.getPropertyName(i));
		}
		writer.endTag(so.getNamespace(), so.getName());
	}

	@Override
	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			bodyIn = null;
			return;
		}
		String ns = parser.getNamespace();
		String name = parser.getName();
		Object value = readValue(parser);
		SoapObject so = value instanceof SoapObject ? (SoapObject) value : new SoapObject(ns, name);
		// A fault throws a plain IOException here while parsing, unlike ksoap2, which keeps a
		// SoapFault in bodyIn for getResponse to throw.
		if ("Fault".equals(name) && env.equals(ns)) {
			throw new IOException("SOAP fault: " + so.getProperty("faultstring"));
		}
		bodyIn = so;
	}

	/**
	 * Reads the element the parser is on, up to its end tag: its text for a leaf element, else a
	 * SoapObject holding its child elements as properties.
	 */
	private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject so = null;
		StringBuilder text = new StringBuilder();
		String ns = parser.getNamespace();
		String name = parser.getName();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.START_TAG) {
				if (so == null) {
					so = new SoapObject(ns, name);
				}
				String child = parser.getName();
				so.addProperty(child, readValue(parser));
			}
		}
		// Leaf values come back as String here, where ksoap2 gives SoapPrimitive objects.
		return so != null ? so : text.toString();
	}
}
