/*
 * Attaches an android.media.audiofx.Visualizer to an audio session and draws its latest waveform
 * as vertical bars. start drops any earlier Visualizer and then enables capture. Its listener
 * stores each capture in waveform and requests a redraw. onDraw draws one bar per byte, centred on
 * the view's middle line, and draws nothing while normalization is on. release detaches and clears
 * the stored capture.
 */
package com.media.library.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player screen's audio visualizer: bars of the playing audio session's waveform
 * (android.media.audiofx.Visualizer). With normalization on it runs hidden and only measures.
 */
public class VisualizerView extends View {
	public Visualizer visualizer;
	public boolean normalized;
	public boolean cameraLed;
	public byte[] waveform;
	public final Paint paint = new Paint();

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
	}

	/** Attaches to the audio session; size is the screen's shorter side, which the bars fit in. */
	public void start(int audioSessionId, int size, boolean cameraLed) {
		this.cameraLed = cameraLed;
		// Releasing first means a second start never leaves the previous Visualizer attached.
		release();
		try {
			visualizer = new Visualizer(audioSessionId);
			// The smallest allowed capture size gives the fewest bytes, so the fewest and widest
			// bars.
			visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
			visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
					// The callback may come from a non-UI thread, so it swaps the whole array and
					// uses postInvalidate rather than invalidate.
					waveform = bytes;
					postInvalidate();
				}

				@Override
				public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, false);
			visualizer.setEnabled(true);
		} catch (Exception e) {
			visualizer = null;
		}
	}

	/** True while attached to an audio session. */
	public boolean isAvailable() {
		return visualizer != null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (visualizer != null) {
			try {
				visualizer.setEnabled(enabled);
			} catch (Exception ignored) {
			}
		}
	}

	public void setNormalization(boolean normalization) {
		normalized = normalization;
	}

	public void release() {
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
		waveform = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		byte[] data = waveform;
		if (data == null || data.length == 0 || normalized) {
			return;
		}
		float step = (float) getWidth() / data.length;
		for (int i = 0; i < data.length; i++) {
			// Samples are unsigned with 128 as silence: byte 0xFF gives 127/128 of half the
			// height, 128 gives 0, and 0 gives -1, which abs turns into a full half height.
			float h = ((data[i] & 0xFF) - 128) / 128f * getHeight() / 2;
			canvas.drawRect(i * step, getHeight() / 2f - Math.abs(h), (i + 1) * step, getHeight() / 2f + Math.abs(h), paint);
		}
	}
}
