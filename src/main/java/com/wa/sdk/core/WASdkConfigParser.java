/*
 * Reads an SDK config XML stream with an Android pull parser and builds a WASdkConfig from it. The
 * val attribute of a version tag sets the version. Each comp start tag fills a new WAComponent
 * from its plaf, module, value and desc attributes, and the matching comp end tag passes that
 * component to addComponent. Other tags, including comps, are ignored, and so are unknown
 * attributes.
 */
package com.wa.sdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class WASdkConfigParser {

    private static final String TAG_VERSION = "version";
    private static final String ATTR_VAL = "val";

    private static final String TAG_COMPS = "comps";
    private static final String TAG_COMP = "comp";
    private static final String ATTR_PLAF = "plaf";
    private static final String ATTR_MODULE = "module";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_DESC = "desc";

    public static WASdkConfig parse(InputStream inputStream) throws IOException, XmlPullParserException {
        WASdkConfig config = new WASdkConfig();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        WAComponent component = null;

        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TAG_VERSION.equals(name)) {
                        int count = parser.getAttributeCount();
                        if (count > 0) {
                            for (int i = 0; i < count; ++i) {
                                if (ATTR_VAL.equals(parser.getAttributeName(i))) {
                                    config.setVersion(parser.getAttributeValue(i));
                                    break;
                                }
                            }
                        }
                    } else if (TAG_COMP.equals(name)) {
                        int count = parser.getAttributeCount();
                        // A comp with no attributes builds nothing, so component still holds the
                        // previous comp, and its end tag adds that one again under the same keys.
                        // Before any comp has been read, component is null, which addComponent
                        // ignores.
                        if (count > 0) {
                            component = new WAComponent();
                            for (int i = 0; i < count; ++i) {
                                String value = parser.getAttributeValue(i);
                                if (ATTR_PLAF.equals(parser.getAttributeName(i))) {
                                    component.setPlaf(value);
                                } else if (ATTR_MODULE.equals(parser.getAttributeName(i))) {
                                    component.setModule(value);
                                } else if (ATTR_VALUE.equals(parser.getAttributeName(i))) {
                                    component.setValue(value);
                                } else if (ATTR_DESC.equals(parser.getAttributeName(i))) {
                                    component.setDesc(value);
                                }
                            }
                        }
                    }
                    break;
                // A component is registered only when its comp element closes, whereas the version
                // is set as soon as its start tag is read.
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (TAG_COMP.equals(name)) {
                        config.addComponent(component);
                    }
                    break;
            }
            // next() moves to the following event, and the loop ends at END_DOCUMENT. Malformed
            // XML reaches the caller as an XmlPullParserException.
            eventType = parser.next();
        }
        return config;
    }

}
