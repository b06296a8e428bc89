package com.im.ijc.renderers.impl;

import com.yahoo.tagchowder.PYXWriter;
import com.yahoo.tagchowder.Parser;
import com.yahoo.tagchowder.XMLWriter;
import com.yahoo.tagchowder.templates.HTMLScanner;
import com.yahoo.tagchowder.templates.HTMLSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Runs the TagChowder HTML parser over a stream, driven by an options map.
 */

public final class TagchowderSupport {
	
	/**
	 * The options map.
	 */
	private final static Map<String, Object> OPTIONS = new HashMap<String, Object>();
	static {
		// Every option starts false, so by default process parses HTML into XML. putOption changes
		// a value, and a system property with the same name set to "true" also turns a boolean
		// option on.
		OPTIONS.put("--nocdata", Boolean.FALSE);
		OPTIONS.put("--files", Boolean.FALSE);
		OPTIONS.put("--reuse", Boolean.FALSE);
		OPTIONS.put("--nons", Boolean.FALSE);
		OPTIONS.put("--nobogons", Boolean.FALSE);
		OPTIONS.put("--any", Boolean.FALSE);
		OPTIONS.put("--emptybogons", Boolean.FALSE);
		OPTIONS.put("--norootbogons", Boolean.FALSE);
		OPTIONS.put("--pyxin", Boolean.FALSE);
		OPTIONS.put("--lexical", Boolean.FALSE);
		OPTIONS.put("--pyx", Boolean.FALSE);
		OPTIONS.put("--html", Boolean.FALSE);
		// Keys ending in "=" take a string value read with OPTIONS.get. hasOption reports
		// them as set when they hold a value other than Boolean.FALSE or the same-named system
		// property is "true".
		OPTIONS.put("--method=", Boolean.FALSE);
		OPTIONS.put("--doctype-public=", Boolean.FALSE);
		OPTIONS.put("--doctype-system=", Boolean.FALSE);
		OPTIONS.put("--output-encoding=", Boolean.FALSE);
		OPTIONS.put("--omit-xml-declaration", Boolean.FALSE);
		OPTIONS.put("--encoding=", Boolean.FALSE);
		OPTIONS.put("--help", Boolean.FALSE);
		OPTIONS.put("--version", Boolean.FALSE);
		OPTIONS.put("--nodefaults", Boolean.FALSE);
		OPTIONS.put("--nocolons", Boolean.FALSE);
		OPTIONS.put("--norestart", Boolean.FALSE);
		OPTIONS.put("--ignorable", Boolean.FALSE);
	}
	
	/**
	 * Changes are static and apply to every later process call in the JVM.
	 */
	static void putOption(String option, Object val) {
		OPTIONS.put(option, val);
	}
	
	/**
	 * After removal, only the same-named system property can turn the option on.
	 */
	static Object removeOption(String option) {
		return OPTIONS.remove(option);
	}
	
	// Not final because of --reuse.
	volatile private static Parser theParser = null;
	
	// Reallocated on every call to process.
	private static HTMLSchema theSchema = null;
	
	// Not final because of --output-encoding.
	private static String theOutputEncoding = null;
	
	/**
	 * An unused constructor.
	 */
	private TagchowderSupport() {
		// do nothing
	}
	
	/**
	 * Parses the input and writes the result to the output.
	 * 
	 * @param is
	 *            the input to parse
	 * @param os
	 *            the output to write to
	 * @throws IOException
	 *             if there is trouble from the input or output
	 * @throws SAXException
	 *             if there is trouble in the parser
	 */
	public static void process(InputStream is, OutputStream os) throws IOException, SAXException {

		// Allocate the parser
		Parser parser;
		// With --reuse, one Parser is kept in the static field and shared by later calls. Features
		// set by an earlier call stay set, because process only sets features and never clears
		// them.
		if (hasOption("--reuse")) {
			// Leak one parser, and reuse it.
			if (TagchowderSupport.theParser == null) {
				TagchowderSupport.theParser = new Parser();
			}
			parser = TagchowderSupport.theParser;
		} else {
			parser = new Parser();
		}

		// Allocate the schema
		theSchema = new HTMLSchema(false);
		// theSchema must be assigned before chooseContentHandler runs, because that method reads
		// its URI.
		parser.setProperty("schema", theSchema);

		// Turn on special features
		if (hasOption("--nocdata")) {
			parser.setFeature("cdata-elements", false);
		}
		if (hasOption("--nons") || hasOption("--html")) {
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
		}
		if (hasOption("--nobogons")) {
			parser.setFeature("ignore-bogons", true);
		}
		// --any wins over --emptybogons. With neither, bogons-empty keeps the parser's default.
		if (hasOption("--any")) {
			parser.setFeature("bogons-empty", false);
		} else if (hasOption("--emptybogons")) {
			parser.setFeature("bogons-empty", true);
		}
		if (hasOption("--norootbogons")) {
			parser.setFeature("root-bogons", false);
		}
		if (hasOption("--nodefaults")) {
			parser.setFeature("default-attributes", false);
		}
		if (hasOption("--nocolons")) {
			parser.setFeature("translate-colons", true);
		}
		if (hasOption("--norestart")) {
			parser.setFeature("restart-elements", false);
		}
		if (hasOption("--ignorable")) {
			parser.setFeature("ignorable-whitespace", true);
		}
		if (hasOption("--pyxin")) {
			parser.setProperty("scanner", new HTMLScanner());
		}

		// Allocate the output handler
		Writer w;
		// theOutputEncoding is read before this writer is created, so the writer uses the encoding
		// the document declares. An unsupported encoding name throws UnsupportedEncodingException,
		// which is an IOException.
		theOutputEncoding = hasOption("--output-encoding=") ? stringOption("--output-encoding=") : null;
		if (theOutputEncoding == null)
			w = new OutputStreamWriter(os);
		else
			w = new OutputStreamWriter(os, theOutputEncoding);
		ContentHandler h = chooseContentHandler(w);
		parser.setContentHandler(h);
		// A handler that is not a LexicalHandler is never registered, so --lexical then has no
		// effect.
		if (hasOption("--lexical") && (h instanceof LexicalHandler)) {
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", h);
		}

		// Do the parse
		InputSource s = new InputSource(is);
		if (hasOption("--encoding=")) {
			String encoding = stringOption("--encoding=");
			// With no encoding set, the parser decides how to decode the bytes.
			if (encoding != null) {
				s.setEncoding(encoding);
			}
		}
		parser.parse(s);

	}

	/**
	 * Choose the content handler.
	 * 
	 * @return the content handler
	 */
	private static ContentHandler chooseContentHandler(Writer w) {
		// --pyx takes precedence, and none of the XMLWriter output options below apply to PYX
		// output.
		if (hasOption("--pyx")) {
			return new PYXWriter(w);
		} else {
			XMLWriter x = new XMLWriter(w);
			if (hasOption("--html")) {
				x.setOutputProperty("method", "html");
				x.setOutputProperty("omit-xml-declaration", "yes");
			}
			// This runs after --html, so an explicit method replaces "html".
			if (hasOption("--method=")) {
				String method = stringOption("--method=");
				if (method != null) {
					x.setOutputProperty("method", method);
				}
			}
			if (hasOption("--doctype-public=")) {
				String doctypePublic = stringOption("--doctype-public=");
				if (doctypePublic != null) {
					x.setOutputProperty("doctype-public", doctypePublic);
				}
			}
			if (hasOption("--doctype-system=")) {
				String doctypeSystem = stringOption("--doctype-system=");
				if (doctypeSystem != null) {
					x.setOutputProperty("doctype-system", doctypeSystem);
				}
			}
			// theOutputEncoding was read by process before the writer was made.
			if (hasOption("--output-encoding=")) {
				if (theOutputEncoding != null) {
					x.setOutputProperty("encoding", theOutputEncoding);
				}
			}
			if (hasOption("--omit-xml-declaration")) {
				x.setOutputProperty("omit-xml-declaration", "yes");
			}
			// Binds the schema namespace to the empty prefix, so elements are written unprefixed.
			x.setPrefix(theSchema.getURI(), "");
			return x;
		}
	} // chooseContentHandler

	/**
	 * Has an option.
	 * 
	 * @param op
	 *            the option
	 * @return true, or false if not
	 */
	private static boolean hasOption(String op) {
		// Check the system properties
		if (Boolean.getBoolean(op))
			return true;

		// Check the property map
		Object p = OPTIONS.get(op);
		// Any value but Boolean.FALSE counts, so a string value such as an encoding name sets it.
		return (p != null && !p.equals(Boolean.FALSE));
	}

	/**
	 * The string value of an option, or null when it holds none, as when only the same-named
	 * system property turns it on.
	 */
	private static String stringOption(String op) {
		Object p = OPTIONS.get(op);
		return p instanceof String ? (String) p : null;
	}

}
