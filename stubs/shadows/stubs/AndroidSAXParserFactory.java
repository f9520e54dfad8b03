// Stand-in for Android's SAX parser factory on the JVM host (Robolectric). Android's parser reports
// each element's local name; the JVM's reports it only when namespace aware, so this factory hands
// out the JVM's parsers with namespaces on. Surefire names it in javax.xml.parsers.SAXParserFactory.
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    public AndroidSAXParserFactory() {
        jvm.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Parsers come from the inner factory, so setNamespaceAware or setValidating called on
        // this factory does not affect them, unlike a standard SAXParserFactory.
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jvm.getFeature(name);
    }
}
