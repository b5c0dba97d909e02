/*
 * Click action for a confirmation-dialog button. When the chosen field fires it, the stored URL is
 * parsed and an ACTION_VIEW intent is started from the shared MainActivity instance, so the system
 * picks the app that opens it.
 */
package com.gardafen.members.sdk.views.rows;

import android.content.Intent;
import android.net.Uri;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.ClickActionListener;

class LinkClickListener implements ClickActionListener {
    final TableRow row;
    final String linkUrl;

    LinkClickListener(TableRow tableRow, String linkUrl) {
        this.row = tableRow;
        this.linkUrl = linkUrl;
    }

    @Override
    public void onClick(Field selectedField) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(linkUrl));
        MainActivity.instance.startActivity(i);
    }
}
