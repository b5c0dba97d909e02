/*
 * A full-size cell for one Field, filled with field.color, that stacks a placeholder image, a
 * centered progress spinner and a preview image and shows exactly one of them for the current
 * ItemState. Construction and every accepted touch register this item as the PhotoTakerView's
 * active item. A touch in the default or image-displaying state switches to loading, and
 * setPreviewImage sets a bitmap and switches to displaying it. Touches are handled only while
 * touchEnabled is true, and onTouchEvent always returns false.
 */
package com.gardafen.members.sdk.views;

import res.DimenIds;
import res.DrawableIds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.views.spinner.ProgressSpinner;

import app.ui.ColorUtils2;

public final class PhotoTakerItemView extends RelativeLayout {
    PhotoTakerView photoTaker;
    ProgressSpinner spinner;
    ImageView previewView;
    ImageView imageView;
    /**
     * Starts false; while false onTouchEvent ignores every event.
     */
    boolean touchEnabled = false;
    MainActivity mainActivity;
    Field field;

    /**
     * Current state, changed only through setItemState so the visible child always matches it.
     */
    ItemState itemState;

    public enum ItemState {
        FORM_PHOTO_TAKER_ITEM_STATE_DEFAULT,
        FORM_PHOTO_TAKER_ITEM_STATE_LOADING,
        FORM_PHOTO_TAKER_ITEM_STATE_DISPLAYING_IMAGE
    }

    Object previewCard;

    public PhotoTakerItemView(Activity _activity, Field _field, PhotoTakerView _photoTakerView) {
        super(_activity);

        field = _field;

        // The activity must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity)_activity;

        photoTaker = _photoTakerView;
        // Registers before any child view exists, so the photo taker already holds this item while
        // it is still being built.
        registerActive();

        String fieldColor = field.color;

        // One parsed color serves as the cell background, and the same string colors the spinner
        // below.
        int color = ColorUtils2.parseColor(_activity, fieldColor);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(layoutParams);
        setBackgroundColor(color);

        imageView = new ImageView(_activity);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setImageDrawable(_activity.getResources().getDrawable(DrawableIds.photoTakerPlaceholder));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, layoutParams);

        spinner = new ProgressSpinner(_activity);
        int spinSize = _activity.getResources().getDimensionPixelSize(DimenIds.photoTakerSpinnerSize);
        layoutParams = new RelativeLayout.LayoutParams(spinSize, spinSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Spinner and preview start hidden; setItemState at the end of the constructor settles the
        // initial visibility.
        spinner.setVisibility(View.GONE);
        addView(spinner, layoutParams);
        spinner.setColorByFieldColor(fieldColor);

        previewView = new ImageView(_activity);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewView.setVisibility(View.GONE);
        addView(previewView, layoutParams);

        setItemState(ItemState.FORM_PHOTO_TAKER_ITEM_STATE_DEFAULT);
    }

    private void hideAllViews() {
        imageView.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        previewView.setVisibility(View.GONE);
    }

    private void registerActive() {
        if(photoTaker != null) {
            photoTaker.setActivePhotoTakerItem(this);
        }
    }

    private void setItemState(ItemState state) {
        // Hides all three children first so exactly one is visible after the branch below.
        hideAllViews();

        if (state == ItemState.FORM_PHOTO_TAKER_ITEM_STATE_LOADING) {
            spinner.setVisibility(View.VISIBLE);

            if (previewView.getVisibility() == View.VISIBLE) {
                previewView.setVisibility(View.GONE);
            }
        }
        else if (state == ItemState.FORM_PHOTO_TAKER_ITEM_STATE_DEFAULT) {
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            previewView.setVisibility(View.VISIBLE);
        }

        itemState = state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled)
            return false;

        // Each accepted touch, in any state, re-registers this item as active.
        registerActive();

        // LOADING falls to the default branch, so touches while loading change nothing further.
        switch (getItemState()) {
            case FORM_PHOTO_TAKER_ITEM_STATE_DEFAULT:
                setItemState(ItemState.FORM_PHOTO_TAKER_ITEM_STATE_LOADING);
                break;
            case FORM_PHOTO_TAKER_ITEM_STATE_DISPLAYING_IMAGE:
                setItemState(ItemState.FORM_PHOTO_TAKER_ITEM_STATE_LOADING);
                break;
            default:
                break;
        }

        // Returning false leaves ACTION_DOWN unconsumed, so this view does not get the rest of the
        // gesture and each new press repeats the switch.
        return false;
    }

    public void setPreviewImage(final Bitmap _previewImage) {
        previewView.setImageBitmap(_previewImage);

        // The preview is set before the state change, so it is already in place when it becomes
        // visible.
        setItemState(ItemState.FORM_PHOTO_TAKER_ITEM_STATE_DISPLAYING_IMAGE);
    }

    public ItemState getItemState() {
        return itemState;
    }

    public Object getPreviewCard() {
        return previewCard;
    }
}
