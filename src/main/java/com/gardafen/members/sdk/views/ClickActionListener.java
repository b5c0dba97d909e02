/*
 * Callback that receives the Field whose element was clicked.
 */
package com.gardafen.members.sdk.views;

import com.gardafen.members.sdk.data.Field;

public interface ClickActionListener {
   void onClick(Field field);
}
