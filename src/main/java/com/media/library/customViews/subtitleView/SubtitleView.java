package com.media.library.customViews.subtitleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Shows ExoGPlayer's current subtitle cues as text, one cue a line; no cues clear it.
 */
public class SubtitleView extends TextView {

	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCues(List<Cue> cues) {
		StringBuilder text = new StringBuilder();
		if (cues != null) {
			for (Cue cue : cues) {
				if (cue.text != null) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(cue.text);
				}
			}
		}
		setText(text);
	}
}
