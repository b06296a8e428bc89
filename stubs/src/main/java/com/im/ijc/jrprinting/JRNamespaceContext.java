// Stand-in for the host application's report printing support: only what this module calls.
package com.im.ijc.jrprinting;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Binds the prefix "jr" to the report namespace, for XPath over report documents
 * (e.g. "/jr:jasperReport/jr:detail/jr:band").
 */
public class JRNamespaceContext implements NamespaceContext {

    public static final String JR_PREFIX = "jr";
    public static final String JR_NAMESPACE = "http://jasperreports.sourceforge.net/jasperreports";

    @Override
    public String getNamespaceURI(String prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException("prefix is null");
        }
        switch (prefix) {
            case JR_PREFIX:
                return JR_NAMESPACE;
            case XMLConstants.XML_NS_PREFIX:
                return XMLConstants.XML_NS_URI;
            case XMLConstants.XMLNS_ATTRIBUTE:
                return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
            default:
                return XMLConstants.NULL_NS_URI;
        }
    }

    @Override
    public String getPrefix(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException("namespace URI is null");
        }
        switch (namespaceURI) {
            case JR_NAMESPACE:
                return JR_PREFIX;
            case XMLConstants.XML_NS_URI:
                return XMLConstants.XML_NS_PREFIX;
            case XMLConstants.XMLNS_ATTRIBUTE_NS_URI:
                return XMLConstants.XMLNS_ATTRIBUTE;
            default:
                return null;
        }
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
