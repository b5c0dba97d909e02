/*
 * Draws a row of circular dots, one per page, and colors each by blending two colors with a
 * per-page progress weight. setPagesCount recreates the dot views with their accessibility
 * delegates and resets progress so the first dot has weight 1 and the others 0; setProgress and
 * setDotColor only recolor the existing dots. Since the label is captured when dots are rebuilt,
 * setLabel should run before setPagesCount, and setPagesCount must run before setProgress or
 * setDotColor so dots and progress match pagesCount. onMeasure sizes the view from dot size,
 * padding and spacing rather than from its children, and accessibility clicks on a dot are
 * forwarded to the listener with that dot's index.
 */
package com.gardafen.members.sdk.views;

import ai.ColorIds;
import ai.DimenIds;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.ui.ColorUtils2;

import form.accessibility.PageIndicatorAccessibility;

public final class PageIndicatorView extends LinearLayout {
   private final int activeColor;
   private final List dots;
   /**
    * Per-page blend weights; it must hold at least pagesCount entries whenever dots are recolored.
    */
   float[] progress;
   private PageIndicatorView.PageEventListener listener;
   private String label;
   /**
    * Only stored and returned; dot colors depend solely on progress.
    */
   private int currentPage;
   private int dotColor;
   private int dotPadding;
   private int dotSize;
   private int dotSpacing;
   private int pagesCount = 1;

   public PageIndicatorView(Context context) {
      super(context);
      this.activeColor = ContextCompat.getColor(this.getContext(), ColorIds.pageIndicatorBaseColor);
      this.currentPage = 0;
      this.dots = new ArrayList();
      this.pagesCount = 1;
      this.dotSize = context.getResources().getDimensionPixelSize(DimenIds.pageIndicatorDotSize);
      this.dotColor = ContextCompat.getColor(context, ColorIds.pageIndicatorDotColor);
      this.dotSpacing = context.getResources().getDimensionPixelSize(DimenIds.pageIndicatorDotSpacing);
      this.dotPadding = context.getResources().getDimensionPixelSize(DimenIds.pageIndicatorDotPadding);
   }

   /**
    * Static accessor that lets the anonymous dot class reach the private listener.
    */
   static PageIndicatorView.PageEventListener getListener(PageIndicatorView view) {
      return view.listener;
   }

   private GradientDrawable createDot(int color) {
      GradientDrawable drawable = new GradientDrawable();
      // Shape 1 is an oval, which is a circle here because width and height are both dotSize.
      drawable.setShape(1);
      drawable.setColor(color);
      int size = this.dotSize;
      drawable.setSize(size, size);
      return drawable;
   }

   /**
    * The index is captured so each dot reports its own page.
    */
   private AppCompatImageView createDotView(final int index) {
      AppCompatImageView dot = new AppCompatImageView(this.getContext()) {
         // Event type 1 is a view click.
         @Override
         public final void onPopulateAccessibilityEvent(AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(event);
            if (event.getEventType() == 1 && PageIndicatorView.getListener(PageIndicatorView.this) != null) {
               PageIndicatorView.getListener(PageIndicatorView.this).onPageEvent(index);
            }

         }
      };
      MarginLayoutParams params = new LayoutParams(-2, -2);
      params.setMarginEnd(this.dotSpacing);
      dot.setLayoutParams(params);
      int padding = this.dotPadding;
      dot.setPadding(padding, padding, padding, padding);
      dot.setClickable(true);
      return dot;
   }

   /**
    * Clearing views and the list together keeps dots aligned with child indices.
    */
   private void rebuildDots() {
      this.removeAllViews();
      this.dots.clear();

      for(int i = 0; i < this.pagesCount; ++i) {
         AppCompatImageView dot = this.createDotView(i);
         // Each delegate receives the dot's index and the current label.
         ViewCompat.setAccessibilityDelegate(dot, new PageIndicatorAccessibility(dot, this, i, this.label));
         this.dots.add(dot);
         this.addView(dot);
      }

   }

   /**
    * Each dot gets a fresh drawable whose color blends activeColor and dotColor by progress[i].
    */
   private void updateDotColors() {
      for(int i = 0; i < this.pagesCount; ++i) {
         ((AppCompatImageView)this.dots.get(i)).setImageDrawable(this.createDot(ColorUtils2.blend(this.activeColor, this.dotColor, this.progress[i])));
      }

   }

   public final int getCurrentPage() {
      return this.currentPage;
   }

   public final int getPagesCount() {
      return this.pagesCount;
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Width is dot plus padding per page with spacing between dots, e.g. size 8, padding 4 and
      // spacing 6 for 3 pages gives 3 * 16 + 2 * 6 = 60 by 16.
      int padding = this.dotPadding * 2;
      int count = this.pagesCount;
      int size = this.dotSize;
      this.setMeasuredDimension((size + padding) * count + (count - 1) * this.dotSpacing, size + padding);
   }

   public final void setAccessibilityEventListener(PageIndicatorView.PageEventListener listener) {
      this.listener = listener;
   }

   /**
    * Does not recolor dots; call setProgress to move the highlight.
    */
   public final void setCurrentPage(int currentPage) {
      this.currentPage = currentPage;
   }

   public final void setDotColor(int dotColor) {
      this.dotColor = dotColor;
      this.updateDotColors();
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   public final void setPagesCount(int pagesCount) {
      this.pagesCount = pagesCount;
      this.progress = new float[pagesCount];
      // A count of 0 leaves an empty progress array and no dots.
      if (pagesCount > 0) {
         this.progress[0] = 1.0F;
      }

      this.rebuildDots();
      this.updateDotColors();
   }

   /**
    * The array is used as given, not copied, so later writes to it show up at the next recolor.
    */
   public final void setProgress(float[] progress) {
      this.progress = progress;
      this.updateDotColors();
   }

   interface PageEventListener {
      void onPageEvent(int page);
   }
}
