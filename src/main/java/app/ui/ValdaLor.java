/*
 * Helpers for building form views: image and icon views looked up by drawable name, and the bottom
 * margin of the last child, or a chosen one, in a container. Names are lowercased and hyphens
 * become underscores before lookup. Margins are found by checking the child's view class.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ai.ResourceIds;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.AlignedIconView;
import com.gardafen.members.sdk.views.BaseFieldView;
import com.gardafen.members.sdk.views.CallToActionButton;
import com.gardafen.members.sdk.views.ChatBubbleView;
import com.gardafen.members.sdk.views.MessageComposerView;
import com.gardafen.members.sdk.views.OptionListView;
import com.gardafen.members.sdk.views.TextLabelField;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import app.form2.FieldContainerLayout;

public abstract class ValdaLor {

    /**
     * Returns null when field.image names no drawable, so callers must handle a missing icon.
     */
    public static AlignedIconView createFieldView(final Context context, final Field field) {

        final int drawableResourceId = getDrawableId(context, field.image);
        if (drawableResourceId != 0) {

            final AlignedIconView imageView = new AlignedIconView(context, field);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            imageView.setImageResource(drawableResourceId);

            return imageView;

        }

        return null;

    }

    /**
     * Returns the bottom margin of the last child field in the container.
     *
     * @param container The container holding the fields
     * @return The bottom margin of the last field
     */
    public static int getLastBottomMargin(ViewGroup container) {

        return getBottomMargin2(container, -1);

    }

    /**
     * position is one-based, and -1 means the last child: position 3 reads child index 2. A null
     * container or a FieldContainerLayout gives 0, and an empty container gives the screen margin.
     * Position 0 or beyond the count yields a null child and so 0.
     */
    public static int getBottomMargin2(ViewGroup container, int position) {

        if (container == null || container instanceof FieldContainerLayout) {
            return 0;
        }

        if (container.getChildCount() == 0) {
            return SdkUtils.getScreenMarginSize(container.getContext());
        }

        View child;

        if (position == -1) {
            child = container.getChildAt(container.getChildCount() - 1);
        } else {
            child = container.getChildAt(position - 1);
        }

        // Tagged nested containers: look one level deeper
        if (child != null && child.getTag(ResourceIds.nestedContainer) != null && child instanceof ViewGroup) {
            ViewGroup gp = (ViewGroup) child;
            if (gp.getChildCount() > 0) {
                child = gp.getChildAt(gp.getChildCount() - 1);
            }
        }

        // The first matching type supplies the margin, so order matters only for a view that
        // matches more than one type. Any unlisted view gives 0.
        if (child instanceof BaseFieldView) {
            if (child instanceof CallToActionButton) {
                return ((CallToActionButton) child).getBottomMargin();
            }
            return ((BaseFieldView) child).getBottomMargin();
        } else if (child instanceof TextLabelField) {
            return ((TextLabelField) child).getBottomMargin();
        } else if (child instanceof ChatBubbleView) {
            return ((ChatBubbleView) child).getBottomMargin();
        } else if (child instanceof OptionListView) {
            return ((OptionListView) child).getBottomMargin();
        } else if (child instanceof FormFieldView) {
            return ((FormFieldView) child).getBottomMargin();
        } else if (child instanceof FormTextLabelTextView) {
            return ((FormTextLabelTextView) child).getBottomMargin();
        } else if (child instanceof FieldView) {
            return ((FieldView) child).getBottomMargin();
        } else if (child instanceof MessageComposerView) {
            return ((MessageComposerView) child).getBottomMargin();
        }

        return 0;
    }

    /**
     * Returns null when the name matches no drawable.
     */
    public static ImageView createImageView(final Context context, final String name) {

        final int drawableResourceId = getDrawableId(context, name);

        if (drawableResourceId != 0) {

            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            imageView.setImageResource(drawableResourceId);

            return imageView;
        }

        return null;
    }

    public static int getDrawableId(Context context, String name) {
        // For example, "Icon-Star" is looked up as "icon_star". getIdentifier returns 0 when no
        // drawable has that name, and a null name throws.
        return context.getResources().getIdentifier(name.toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
    }

}
