/*
 * Classifies Smack XMPP messages by their extensions and sender.
 */
package util;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.packet.MUCUser;

public final class MessageUtils {
    private MessageUtils() {
    }

    public static boolean isMucError(Message message) {
        // True with a MUC user extension, or when the sender's domain starts with muc.; a null
        // sender relies on the extension alone.
        return message.getExtension(MUCUser.ELEMENT, MUCUser.NAMESPACE) != null
                || (message.getFrom() != null && message.getFrom().getDomain().toString().startsWith("muc."));
    }

    public static boolean hasDelayInfo(Message message) {
        return message.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE) != null;
    }
}
