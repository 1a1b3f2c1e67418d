package com.android.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stands in for the device's SAX parser (the javax.xml.parsers factory of Android, on Expat): the
 * JDK's parser, set up to read no external DTD, as the device's parser reads none. An iTunes
 * library names Apple's plist DTD by its web address; the JDK's parser would fetch it from the
 * network before reading a line. The test class path registers this factory in
 * META-INF/services/javax.xml.parsers.SAXParserFactory, for the tests and the start command.
 */
public class DeviceSaxParserFactory extends SAXParserFactory {
    private final Map<String, Boolean> features = new HashMap<>();

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();
        jdk.setNamespaceAware(isNamespaceAware());
        jdk.setValidating(isValidating());
        for (Map.Entry<String, Boolean> feature : features.entrySet()) {
            jdk.setFeature(feature.getKey(), feature.getValue());
        }
        jdk.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) {
        features.put(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        Boolean set = features.get(name);
        return set != null ? set : SAXParserFactory.newDefaultInstance().getFeature(name);
    }
}
