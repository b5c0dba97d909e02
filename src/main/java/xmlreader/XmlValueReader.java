/*
 * Contract that reads a value from an XmlPullParser and returns it as an Object.
 */
package xmlreader;

import org.xmlpull.v1.XmlPullParser;

public interface XmlValueReader
{
    Object read(XmlPullParser p0);
}
