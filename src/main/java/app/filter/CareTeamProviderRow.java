/*
 * Builds one care-team row of a table screen from a ProviderTableRowData. The constructor inflates
 * the provider row layout into this row and stores the data and the container. It then sets the
 * click action and binds the name, the subtitle and the photo. The provider labels this row does
 * not use are hidden. Last, it applies the background for its position and adds the row to the
 * section view.
 */
package app.filter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.ResourceIds;
import app.screens.TableScreen;
import app.ui.FontStyles;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.ProviderTableRowData;
import com.gardafen.members.sdk.views.WebImageView;
import com.gardafen.members.sdk.views.rows.TableRow;

/** A care-team member: photo, name and grey subtitle, in the provider row layout. */
public final class CareTeamProviderRow extends TableRow {

    public CareTeamProviderRow(MainActivity activity, ProviderTableRowData data, TableScreen listener, LinearLayout sectionView, int position) {
        super(activity);
        this.rowData = data;
        View row = LayoutInflater.from(activity).inflate(LayoutIds.providerRow, null);
        this.rowContainer = row;
        // The inflated layout takes its pressed and selected state from this row, so touch
        // feedback on the row shows on it.
        row.setDuplicateParentStateEnabled(true);
        addView(row);
        // The data is kept on the view under rowDataTag, so it can be read back from the row.
        setTag(ResourceIds.rowDataTag, data);
        setRowClickAction(listener, data, this);

        TextView title = findViewById(ResourceIds.leadingLabel);
        title.setText(data.nameLabel);
        TDFont.setFont(title, FontStyles.listCellTitleFont());
        TextView subtitle = findViewById(ResourceIds.graySubtitleLabel);
        subtitle.setText(data.graySubtitle);
        // A null or empty subtitle hides its label instead of leaving a blank line.
        subtitle.setVisibility(TextUtils.isEmpty(data.graySubtitle) ? View.GONE : View.VISIBLE);
        TDFont.setFont(subtitle, FontStyles.listCellSubtitleFont());
        WebImageView image = findViewById(ResourceIds.profileImage);
        // With no image URL the image view is hidden and nothing is loaded.
        if (TextUtils.isEmpty(data.profileImage)) {
            image.setVisibility(View.GONE);
        } else {
            image.loadImage(data.profileImage, false);
        }
        // These labels of the shared provider layout are always hidden in this row.
        for (int id : new int[]{ResourceIds.subLabel, ResourceIds.locationLabel, ResourceIds.availableNowLabel, ResourceIds.profileLabel}) {
            findViewById(id).setVisibility(View.GONE);
        }

        applyBackground(listener, data, position);
        addRowView(listener, data, position, sectionView);
    }
}
