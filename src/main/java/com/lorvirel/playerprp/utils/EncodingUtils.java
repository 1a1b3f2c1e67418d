/*
 * Static helpers built around two shared objects. encodeUrl percent-encodes a string as UTF-8,
 * then rewrites URLEncoder's form-style output into plain percent-encoding. newSaxParser hands out
 * parsers from a single non-validating, namespace-aware factory. The static block creates that
 * factory and a GMT date format once, at class load.
 */
package com.lorvirel.playerprp.utils;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class EncodingUtils {

    /**
     * Example: "a b*~" comes out of URLEncoder as "a+b*%7E" and leaves as "a%20b%2A~". Any
     * exception falls back to returning the input unchanged.
     */
    public static String encodeUrl(String value) {
        String result;
        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            // The character-by-character rewrite runs only when one of the three patterns is
            // present, so other strings are returned without a copy.
            if (encoded.indexOf("+") != -1 || encoded.indexOf("*") != -1 || encoded.indexOf("%7E") != -1) {
                StringBuilder stringbuilder = new StringBuilder();
                for (int i = 0; i < encoded.length(); i++) {
                    char c = encoded.charAt(i);
                    if (c == '+')
                        stringbuilder.append("%20");
                    else if (c == '*')
                        stringbuilder.append("%2A");
                    else if (c == '%') {
                        // URLEncoder writes every escape as % plus two uppercase hex digits, so
                        // both ++i reads stay in range. Escapes other than %7E are copied through,
                        // and their last digit is appended on the next loop pass.
                        c = encoded.charAt(++i);
                        if (encoded.charAt(i) == '7') {
                            c = encoded.charAt(++i);
                            if (encoded.charAt(i) == 'E') {
                                stringbuilder.append('~');
                                continue;
                            }
                            stringbuilder.append("%7");
                        } else {
                            stringbuilder.append('%');
                        }
                        stringbuilder.append(c);
                    } else {
                        stringbuilder.append(c);
                    }
                }

                encoded = stringbuilder.toString();
            }
            result = encoded;
        } catch (Exception exception) {
            return value;
        }
        return result;
    }

    public static SAXParser newSaxParser()
            throws ParserConfigurationException, SAXException {
        SAXParser saxparser;
        // A SAXParserFactory is not guaranteed to be thread-safe, so the lock makes concurrent
        // callers take turns on the one shared instance.
        synchronized (saxParserFactory) {
            saxparser = saxParserFactory.newSAXParser();
        }
        return saxparser;
    }

    private static final DateFormat isoDateFormat;
    private static final SAXParserFactory saxParserFactory;

    static {
        // The pattern quotes T and Z as literal characters, and with the GMT zone set, formatted
        // times read as UTC.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        saxParserFactory = SAXParserFactory.newInstance();
        saxParserFactory.setValidating(false);
        // The app's handlers match elements by their local name, which only a namespace-aware
        // parser reports.
        saxParserFactory.setNamespaceAware(true);
    }
}
