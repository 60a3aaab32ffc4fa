/*
 * SAX handler that turns each phone_info element into a FeedbackOutboxBean and collects them in a
 * list that getList returns after parsing. A tag field and a text buffer track the innermost open
 * element: problem text goes to the bean chunk by chunk, and the other fields are buffered and
 * assigned when their end tag arrives.
 */
package com.obdarel.usercard.app;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a report's XML (root phone_info) back into a FeedbackOutboxBean: the problem text, the
 * e-mail and the date (a failed report's date has a leading "0").
 */
public class FeedbackOutboxSax extends DefaultHandler {
	private Context context;
	private List<FeedbackOutboxBean> list;
	private FeedbackOutboxBean bean;
	private String tag;
	private StringBuilder text = new StringBuilder();

	public FeedbackOutboxSax(Context c) {
		this.context = c;
		list = new ArrayList<FeedbackOutboxBean>();
	}

	public List<FeedbackOutboxBean> getList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		// One handler may parse several files; each document gives a fresh list.
		list = new ArrayList<FeedbackOutboxBean>();
		bean = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Non-namespace-aware parsers may leave localName empty, so the qualified name is used
		// instead; endElement does the same.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("phone_info".equals(name)) {
			bean = new FeedbackOutboxBean(context);
		}
		tag = name;
		// Every start tag resets the buffer, so a field holds only its own text, never text left
		// over from an earlier element.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (bean != null && tag != null) {
			if ("problem_des".equals(tag)) {
				// setProblem appends, so each chunk can go straight in.
				bean.setProblem(new String(ch, start, length));
			} else {
				text.append(ch, start, length);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (bean != null) {
			if ("email".equals(name)) {
				bean.setEmail(text.toString());
			} else if ("date".equals(name)) {
				bean.setSenddate(text.toString());
			} else if ("phone_info".equals(name)) {
				// The bean is added only at its closing tag, after its email and date have been
				// set.
				list.add(bean);
			}
		}
		// Clearing the tag makes characters ignore whitespace between elements and any text after
		// a child element closes.
		tag = null;
		text.setLength(0);
	}
}
