/*
 * An empty abstract class: it cannot be instantiated and adds no members to a subclass.
 */
package com.gardafen.members.sdk.views.chat;

public abstract class ChatRowBase {

}
