// Stand-in for QuickBlox's chat markers extension (not served): XEP-0333 markers of "urn:xmpp:chat-markers:0".
package com.quickblox.chat.model;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class QBChatMarkersExtension implements ExtensionElement {
    public static final String NAMESPACE = "urn:xmpp:chat-markers:0";

    public enum ChatMarker { markable, received, displayed }

    private final ChatMarker marker;
    private final String id;

    public QBChatMarkersExtension(ChatMarker marker, String id) {
        this.marker = marker;
        this.id = id;
    }

    public ChatMarker getMarker() { return marker; }

    @Override public String getElementName() { return marker.name(); }
    @Override public String getNamespace() { return NAMESPACE; }

    @Override
    public CharSequence toXML(XmlEnvironment env) {
        return new XmlStringBuilder(this, env).optAttribute("id", id).closeEmptyElement();
    }
}
