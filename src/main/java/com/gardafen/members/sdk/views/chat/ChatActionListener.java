/*
 * Callback contract for chat: one method takes a field, its message, a flag, a screen and a
 * palette, and the other takes two strings when a value changes.
 */
package com.gardafen.members.sdk.views.chat;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.message.ChatMessage;

import app.screens2.BaseScreen;
import palette.PaletteColors;

public interface ChatActionListener {

    void onChatAction(Field field, ChatMessage message, boolean b, BaseScreen screen, PaletteColors palette);

    void onValueChanged(String s0, String s1);
}
