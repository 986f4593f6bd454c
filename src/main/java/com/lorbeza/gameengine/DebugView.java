/*
 * Draws a debug overlay of text stats and line graphs that another thread fills between frames.
 * The addStat methods and addGraph append to pending lists under m_lock. flushStat moves those
 * lists into the shown slots and starts new pending ones. onDraw copies the shown references and
 * the group number under the same lock, then draws after releasing it. Producers only ever add to
 * the pending lists, so a list that onDraw is iterating is no longer touched by any producer.
 */
package com.lorbeza.gameengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the engine's custom stats and graphs. The game thread adds a frame's stats, then
 * flushStat() makes that frame the one drawn on the UI thread.
 */
public class DebugView extends View {

	/**
	 * One text line, with its name and value already joined and its colour already opaque.
	 */
	private static class Stat {
		final String text;
		final int color;

		Stat(String text, int color) {
			this.text = text;
			this.color = color;
		}
	}

	/**
	 * One line graph. Its values are a copy of the caller's array, made in addGraph.
	 */
	private static class Graph {
		final float[] values;
		final float baseline;
		final int color;

		Graph(float[] values, float baseline, int color) {
			this.values = values;
			this.baseline = baseline;
			this.color = color;
		}
	}

	/**
	 * Guards the group number and all four list references. onDraw holds it only long enough to
	 * copy them, so drawing does not block producers.
	 */
	private final Object m_lock = new Object();
	private final Paint m_paint = new Paint();
	/**
	 * Only stored and shown in the heading line here.
	 */
	private int m_showGroup;
	private ArrayList<Stat> m_pendingStats = new ArrayList<Stat>();
	private ArrayList<Graph> m_pendingGraphs = new ArrayList<Graph>();
	private ArrayList<Stat> m_shownStats = new ArrayList<Stat>();
	private ArrayList<Graph> m_shownGraphs = new ArrayList<Graph>();

	public DebugView(Context context) {
		super(context);
		m_paint.setAntiAlias(true);
		m_paint.setTextSize(24);
		m_paint.setStrokeWidth(2);
	}

	public void setShowGroup(int group) {
		synchronized(m_lock) {
			m_showGroup = group;
		}
	}

	public void addStatInt(String name, int v, int colorRgb) {
		addStat(name, String.valueOf(v), colorRgb);
	}

	public void addStatFloat(String name, float v, int colorRgb) {
		addStat(name, String.valueOf(v), colorRgb);
	}

	public void addStatBoolean(String name, boolean v, int colorRgb) {
		addStat(name, String.valueOf(v), colorRgb);
	}

	public void addStatString(String name, String v, int colorRgb) {
		addStat(name, v, colorRgb);
	}

	private void addStat(String name, String value, int colorRgb) {
		synchronized(m_lock) {
			// OR with Color.BLACK sets the alpha byte to 0xFF. An RGB such as 0x00FF00 is drawn as
			// opaque 0xFF00FF00 instead of fully transparent.
			m_pendingStats.add(new Stat(name + ": " + value, Color.BLACK | colorRgb));
		}
	}

	public void addGraph(float[] values, float baseline, int colorRgb) {
		synchronized(m_lock) {
			// Cloning lets the caller refill the same array for the next frame without changing
			// what is drawn.
			m_pendingGraphs.add(new Graph(values.clone(), baseline, Color.BLACK | colorRgb));
		}
	}

	/**
	 * Makes the stats and graphs added since the last flush the ones drawn.
	 */
	public void flushStat() {
		synchronized(m_lock) {
			// The lists are handed over and replaced, not cleared, so onDraw may keep iterating
			// the old shown list. Stats stay on screen until the next flush.
			m_shownStats = m_pendingStats;
			m_shownGraphs = m_pendingGraphs;
			m_pendingStats = new ArrayList<Stat>();
			m_pendingGraphs = new ArrayList<Graph>();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int group;
		ArrayList<Stat> stats;
		ArrayList<Graph> graphs;
		synchronized(m_lock) {
			group = m_showGroup;
			stats = m_shownStats;
			graphs = m_shownGraphs;
		}

		// With text size 24, each line is 28 pixels high, so the heading sits at y = 128 and the
		// first stat at 156.
		float lineHeight = m_paint.getTextSize() + 4;
		float y = 100 + lineHeight;
		m_paint.setColor(Color.WHITE);
		canvas.drawText("Group " + group, 30, y, m_paint);
		for(Stat stat : stats) {
			y += lineHeight;
			m_paint.setColor(stat.color);
			canvas.drawText(stat.text, 30, y, m_paint);
		}

		// Each graph is a line over its baseline, one point per value across the view's width.
		float graphHeight = 100;
		for(Graph graph : graphs) {
			// Each graph takes 100 pixels plus one line height below the previous content, and its
			// baseline is drawn at the bottom of that room.
			y += graphHeight + lineHeight;
			m_paint.setColor(graph.color);
			canvas.drawLine(0, y, getWidth(), y, m_paint);
			// Spreads the points over the full width: 5 values on a 400-pixel view give step 100
			// and x = 0, 100, … 400. With fewer than two values, the loop below draws nothing.
			float step = graph.values.length > 1 ? (float)getWidth() / (graph.values.length - 1) : 0;
			for(int i = 1; i < graph.values.length; ++i) {
				// Screen y grows downward, so a value above the baseline is drawn (value −
				// baseline) pixels above the baseline line, with no scaling.
				canvas.drawLine((i - 1) * step, y - (graph.values[i - 1] - graph.baseline),
						i * step, y - (graph.values[i] - graph.baseline), m_paint);
			}
		}
	}
}
