/*
 * Self-drawn tag: a rounded rectangle in the color from setColor, transparent until then, with
 * white text. Sizes come from density and the system font scale. setText and refresh resize the
 * view's layout params to fit the text and redraw, while refresh also re-reads the font scale and
 * font.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gardafen.members.sdk.data.TDFont;

import app.ui.FontStyles;

public final class TagLabel extends View
{
	private Context context;
	private String text;
	private float textSize;
	private float paddingX;
	private float textBaseline;
	private float cornerRadius;
	private float density;
	private RectF backgroundRect = new RectF();
	private Paint backgroundPaint = new Paint();
	private Paint textPaint = new Paint();

	public TagLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		this.density = getResources().getDisplayMetrics().density;

		loadTextMetrics();

		// 4 dp on each side: at density 2 that is 8 px of padding and of corner radius.
		paddingX = 4 * density;
		cornerRadius = 4 * density;

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		applyTextFont();
		// Letter spacing is in ems, for example 0.08 em at density 2.
		textPaint.setLetterSpacing(density / 25f);

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0);
	}

	private void updateBounds()
	{
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);


		// Needs layout params already present, so setText and refresh must follow inflation. Width
		// is padding on both sides plus the measured text: 8 + 8 + 60 gives 76 px.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = Math.round(paddingX + paddingX + textPaint.measureText(text));
		lp.height = Math.round(textSize);

		backgroundRect.set(0, 0, lp.width, lp.height);
		requestLayout();
	}

	private void loadTextMetrics()
	{
		float textScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1);
		float scale = getResources().getDisplayMetrics().density * textScale;
		// Density 2 and font scale 1.0 give a 30 px box height and a 22.3 px baseline.
		textSize = 15 * scale;
		textBaseline = 11.15f * scale;
	}

	private void applyTextFont()
	{
		TDFont.setFont(textPaint, FontStyles.tagLabelFont());
	}

	public void refresh()
	{
		if (text == null)
		{
			return;
		}

		loadTextMetrics();
		applyTextFont();
		updateBounds();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);

		if (text == null)
		{
			return;
		}

		canvas.drawText(text, paddingX, textBaseline, textPaint);
	}

	public void setColor(int color)
	{
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setText(String text)
	{
		if (text == null)
		{
			// Null is ignored and the previous text is kept.
			return;
		}
		this.text = text;
		updateBounds();
		invalidate();
	}
}
