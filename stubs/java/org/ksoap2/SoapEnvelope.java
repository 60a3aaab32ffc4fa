/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (no registry here serves ksoap2): a SOAP 1.1
 * envelope with header elements out and the parsed body in, written and read with kxml2. Only what
 * EcardUtil and the stand-in transport use.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";

	public String env;
	/** Header elements written before the body. */
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		// The version argument is ignored in this stub, which always uses the SOAP 1.1 namespace,
		// unlike ksoap2, which picks the namespace from VER10, VER11 or VER12.
		this.env = ENV11;
	}

	/** Writes the whole envelope: Envelope, Header (if any), Body. */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("soap", env);
		writer.startTag(env, "Envelope");
		if (headerOut != null && headerOut.length > 0) {
			writer.startTag(env, "Header");
			for (int i = 0; i < headerOut.length; i++) {
				headerOut[i].write(writer);
			}
			writer.endTag(env, "Header");
		}
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}

	/** Writes the body's content; subclasses know the body object. */
	public void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut instanceof Element) {
			((Element) bodyOut).write(writer);
		}
	}

	/** Reads an envelope from the parser placed before its start tag. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "Envelope");
		env = parser.getNamespace();
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
			new Element().parse(parser); // a response header: read past it, nothing here uses it
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, env, "Body");
		parseBody(parser);
	}

	/** Reads the body's content (parser on the Body start tag). */
	public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			Element body = new Element();
			body.parse(parser);
			bodyIn = body;
		}
	}
}
