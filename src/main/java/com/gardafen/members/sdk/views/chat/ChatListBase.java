/*
 * An empty abstract class: it cannot be instantiated and gives subclasses no members.
 */
package com.gardafen.members.sdk.views.chat;

public abstract class ChatListBase {

}
