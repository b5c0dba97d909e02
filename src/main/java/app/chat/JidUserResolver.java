package app.chat;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

/** Reads user ids from chat JIDs: users are "id-app@host", rooms live on the "muc." host, occupants are "room/id". */
enum JidUserResolver {
    INSTANCE;

    private static Jid parse(CharSequence jid) {
        return jid == null ? null : JidCreate.fromOrNull(jid);
    }

    boolean isRoomJid(CharSequence jid) {
        Jid j = parse(jid);
        return j != null && j.getDomain().toString().startsWith("muc.");
    }

    boolean isRoomOccupantJid(CharSequence jid) {
        Jid j = parse(jid);
        return isRoomJid(jid) && j.getResourceOrNull() != null;
    }

    int getOccupantUserId(CharSequence jid) {
        return Integer.parseInt(parse(jid).getResourceOrThrow().toString());
    }

    Integer getUserId(CharSequence jid) {
        Jid j = parse(jid);
        if (j == null || j.getLocalpartOrNull() == null) {
            return null;
        }
        try {
            return Integer.valueOf(j.getLocalpartOrNull().toString().split("-")[0]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
