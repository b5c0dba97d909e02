// Stand-in for QuickBlox's chat message extension (not served): the "extraParams" element of "jabber:client" with its properties.
package com.quickblox.chat.model;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class QBChatMessageExtension implements ExtensionElement {
    public static final String ELEMENT = "extraParams";
    public static final String NAMESPACE = "jabber:client";
    private final Map<String, String> properties = new HashMap<>();

    public Map<String, String> getProperties() { return properties; }

    @Override public String getElementName() { return ELEMENT; }
    @Override public String getNamespace() { return NAMESPACE; }

    @Override
    public CharSequence toXML(XmlEnvironment env) {
        XmlStringBuilder xml = new XmlStringBuilder(this, env).rightAngleBracket();
        for (Map.Entry<String, String> e : properties.entrySet()) {
            xml.element(e.getKey(), e.getValue());
        }
        return xml.closeElement(this);
    }
}
