package com.media.library.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.library.R;

import app.feed.LabelProvider;
import app.view.TaskRunnable;

/**
 * A text that shows its first COLLAPSED_LINES lines with a "More" line under it when it is
 * longer; a tap on that line shows the whole text and a tap on "Less" folds it again. The feed
 * list binds each item's description to it; a recycled row starts folded when it gets another item.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	public static final int COLLAPSED_LINES = 5;

	public final TextView textView;
	public final TextView toggleView;
	/** The height of everything but the text (the toggle line); measured after layout by TaskRunnable. */
	public int extraHeight;
	public boolean collapsed = true;
	/** Set when new text is bound: the next measure decides again whether a toggle is needed. */
	public boolean relayout;
	public LabelProvider item;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		textView = new TextView(context);
		toggleView = new TextView(context);
		toggleView.setText(R.string.g1214_more);
		toggleView.setVisibility(GONE);
		toggleView.setOnClickListener(this);
		addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(toggleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bind(CharSequence text, LabelProvider item) {
		if (this.item != item) {
			collapsed = true;
			this.item = item;
		}
		relayout = true;
		if (getLayoutParams() != null) {
			getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		setVisibility(VISIBLE);
		toggleView.setText(collapsed ? R.string.g1214_more : R.string.g1214_less);
		textView.setText(text);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!relayout || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		toggleView.setVisibility(GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (textView.getLineCount() <= COLLAPSED_LINES) {
			return;
		}
		if (collapsed) {
			textView.setMaxLines(COLLAPSED_LINES);
		}
		toggleView.setVisibility(VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// extraHeight can be read only once this layout is done
		post(new TaskRunnable(this));
	}

	@Override
	public void onClick(View view) {
		collapsed = !collapsed;
		toggleView.setText(collapsed ? R.string.g1214_more : R.string.g1214_less);
		textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		// The new height: the text at its new number of lines plus the rest of the view.
		if (textView.getLayout() != null && getLayoutParams() != null) {
			int lines = collapsed ? Math.min(COLLAPSED_LINES, textView.getLineCount()) : textView.getLineCount();
			getLayoutParams().height = textView.getLayout().getLineTop(lines) + textView.getCompoundPaddingTop()
					+ textView.getCompoundPaddingBottom() + extraHeight;
		}
		requestLayout();
	}
}
