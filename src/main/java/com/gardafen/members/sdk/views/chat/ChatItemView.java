/*
 * Contract for a chat item view: it exposes its message and field, and sets its avatar from either
 * a participant or a string.
 */
package com.gardafen.members.sdk.views.chat;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.message.ChatMessage;
import com.gardafen.members.sdk.data.message.ChatParticipant;

public interface ChatItemView {

    ChatMessage getChatMessage();

    Field getViewField();

    void setAvatarImage(ChatParticipant p0);

    void setAvatarImage(String s0);
}
