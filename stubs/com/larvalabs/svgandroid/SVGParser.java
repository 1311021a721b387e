// Stand-in for svg-android's com.larvalabs.svgandroid.SVGParser (not served by any registry here).
// Written from its callers (zWidgetProvider, ImageAdapter): reads an SVG raw resource and records it
// into a Picture. It knows the plain shapes: rect (with rx/ry), circle, ellipse, line, polyline,
// polygon, path (M, L, H, V, C, Z, absolute and relative), inside g groups, with fill, stroke,
// stroke-width and opacity given as attributes or in style; viewBox scales the drawing to
// width/height. Gradients, text, transforms and other elements are not drawn.
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SVG raw resource with an XML pull parser and replays each shape it knows onto a
 * Picture, whose recording starts at the svg element and is scaled from viewBox to width and
 * height. A stack of Style copies carries fill, stroke, stroke width and opacity down the tree:
 * each start tag pushes its parent's copy changed by its own attributes, and each end tag pops it.
 * shape and pathData turn elements into Paths, and draw fills and strokes them. Shapes before the
 * svg element are skipped, and a document without one throws SVGParseException.
 */
public class SVGParser {

	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	/** Parses the raw resource; throws SVGParseException (unchecked) when it is not readable SVG. */
	public static SVG getSVGFromResource(Resources resources, int resId) {
		InputStream in = resources.openRawResource(resId);
		try {
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new SVGParseException(e);
		}
	}

	/** Thrown when an SVG cannot be read. */
	public static class SVGParseException extends RuntimeException {
		SVGParseException(Throwable cause) {
			super(cause);
		}
	}

	/** Fill and stroke as inherited down the element tree. */
	private static final class Style {
		Integer fill = Color.BLACK;
		Integer stroke = null;
		float strokeWidth = 1f;
		float opacity = 1f;

		Style copy() {
			Style s = new Style();
			s.fill = fill;
			s.stroke = stroke;
			s.strokeWidth = strokeWidth;
			s.opacity = opacity;
			return s;
		}
	}

	static SVG parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		Picture picture = new Picture();
		Canvas canvas = null;
		Deque<Style> styles = new ArrayDeque<Style>();
		styles.push(new Style());
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG) {
				styles.pop();
				continue;
			}
			if (event != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			Style style = readStyle(parser, styles.peek().copy());
			styles.push(style);
			if (name.equals("svg")) {
				float[] box = numbers(parser.getAttributeValue(null, "viewBox"));
				float w = length(parser.getAttributeValue(null, "width"), box.length == 4 ? box[2] : 100f);
				float h = length(parser.getAttributeValue(null, "height"), box.length == 4 ? box[3] : 100f);
				canvas = picture.beginRecording((int) Math.ceil(w), (int) Math.ceil(h));
				if (box.length == 4 && box[2] > 0 && box[3] > 0) {
					canvas.scale(w / box[2], h / box[3]);
					canvas.translate(-box[0], -box[1]);
				}
				continue;
			}
			if (canvas == null) continue;
			// This stub ignores transform attributes and gradient definitions, so transformed or
			// gradient-filled shapes are drawn untransformed with their plain fill, unlike
			// svg-android, which applies transforms and paints linear and radial gradients.
			Path path = shape(parser, name);
			if (path != null) draw(canvas, path, style, !name.equals("line"));
		}
		if (canvas == null) throw new SVGParseException(new IllegalArgumentException("no <svg> element"));
		picture.endRecording();
		return new SVG(picture);
	}

	private static void draw(Canvas canvas, Path path, Style style, boolean fillable) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (fillable && style.fill != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(withOpacity(style.fill, style.opacity));
			canvas.drawPath(path, paint);
		}
		if (style.stroke != null && style.strokeWidth > 0f) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.strokeWidth);
			paint.setColor(withOpacity(style.stroke, style.opacity));
			canvas.drawPath(path, paint);
		}
	}

	private static int withOpacity(int color, float opacity) {
		return Color.argb(Math.round(Color.alpha(color) * opacity), Color.red(color), Color.green(color), Color.blue(color));
	}

	private static Path shape(XmlPullParser p, String name) {
		Path path = new Path();
		switch (name) {
			case "rect": {
				float x = attr(p, "x"), y = attr(p, "y"), w = attr(p, "width"), h = attr(p, "height");
				float rx = attr(p, "rx"), ry = attr(p, "ry");
				if (rx == 0f) rx = ry;
				if (ry == 0f) ry = rx;
				path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
				return path;
			}
			case "circle": {
				path.addCircle(attr(p, "cx"), attr(p, "cy"), attr(p, "r"), Path.Direction.CW);
				return path;
			}
			case "ellipse": {
				float cx = attr(p, "cx"), cy = attr(p, "cy"), rx = attr(p, "rx"), ry = attr(p, "ry");
				path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
				return path;
			}
			case "line": {
				path.moveTo(attr(p, "x1"), attr(p, "y1"));
				path.lineTo(attr(p, "x2"), attr(p, "y2"));
				return path;
			}
			case "polyline":
			case "polygon": {
				float[] pts = numbers(p.getAttributeValue(null, "points"));
				for (int i = 0; i + 1 < pts.length; i += 2) {
					if (i == 0) path.moveTo(pts[i], pts[i + 1]); else path.lineTo(pts[i], pts[i + 1]);
				}
				if (name.equals("polygon")) path.close();
				return path;
			}
			case "path":
				return pathData(p.getAttributeValue(null, "d"));
			default:
				return null;
		}
	}

	/** Path data with the commands M, L, H, V, C and Z (upper case absolute, lower case relative). */
	static Path pathData(String d) {
		Path path = new Path();
		if (d == null) return path;
		Matcher m = Pattern.compile("([MmLlHhVvCcZz])([^MmLlHhVvCcZz]*)").matcher(d);
		float x = 0f, y = 0f, startX = 0f, startY = 0f;
		while (m.find()) {
			char cmd = m.group(1).charAt(0);
			boolean rel = Character.isLowerCase(cmd);
			float[] n = numbers(m.group(2));
			switch (Character.toUpperCase(cmd)) {
				case 'M':
					for (int i = 0; i + 1 < n.length; i += 2) {
						x = rel ? x + n[i] : n[i];
						y = rel ? y + n[i + 1] : n[i + 1];
						// Pairs after the first one of a move are lines.
						if (i == 0) {
							path.moveTo(x, y);
							startX = x;
							startY = y;
						} else {
							path.lineTo(x, y);
						}
					}
					break;
				case 'L':
					for (int i = 0; i + 1 < n.length; i += 2) {
						x = rel ? x + n[i] : n[i];
						y = rel ? y + n[i + 1] : n[i + 1];
						path.lineTo(x, y);
					}
					break;
				case 'H':
					for (float v : n) {
						x = rel ? x + v : v;
						path.lineTo(x, y);
					}
					break;
				case 'V':
					for (float v : n) {
						y = rel ? y + v : v;
						path.lineTo(x, y);
					}
					break;
				case 'C':
					for (int i = 0; i + 5 < n.length; i += 6) {
						float ox = rel ? x : 0f, oy = rel ? y : 0f;
						path.cubicTo(ox + n[i], oy + n[i + 1], ox + n[i + 2], oy + n[i + 3], ox + n[i + 4], oy + n[i + 5]);
						x = ox + n[i + 4];
						y = oy + n[i + 5];
					}
					break;
				case 'Z':
					path.close();
					x = startX;
					y = startY;
					break;
			}
		}
		return path;
	}

	private static Style readStyle(XmlPullParser p, Style style) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : new String[] {"fill", "stroke", "stroke-width", "opacity", "fill-opacity"}) {
			String v = p.getAttributeValue(null, key);
			if (v != null) values.put(key, v);
		}
		String css = p.getAttributeValue(null, "style");
		if (css != null) {
			for (String part : css.split(";")) {
				int colon = part.indexOf(':');
				if (colon > 0) values.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
			}
		}
		if (values.containsKey("fill")) style.fill = color(values.get("fill"));
		if (values.containsKey("stroke")) style.stroke = color(values.get("stroke"));
		if (values.containsKey("stroke-width")) style.strokeWidth = length(values.get("stroke-width"), 1f);
		if (values.containsKey("opacity")) style.opacity *= length(values.get("opacity"), 1f);
		if (values.containsKey("fill-opacity") && style.fill != null) style.fill = withOpacity(style.fill, length(values.get("fill-opacity"), 1f));
		return style;
	}

	/** "#rgb", "#rrggbb", "rgb(r,g,b)", a colour name, or "none" (null). */
	static Integer color(String value) {
		String v = value.trim().toLowerCase(Locale.ROOT);
		if (v.equals("none") || v.equals("transparent")) return null;
		if (v.startsWith("#") && v.length() == 4) {
			v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
		}
		if (v.startsWith("rgb(")) {
			float[] c = numbers(v);
			return Color.rgb((int) c[0], (int) c[1], (int) c[2]);
		}
		try {
			return Color.parseColor(v);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	private static float attr(XmlPullParser p, String name) {
		return length(p.getAttributeValue(null, name), 0f);
	}

	/** A number, ignoring a unit such as "px". */
	private static float length(String value, float fallback) {
		if (value == null) return fallback;
		Matcher m = NUMBER.matcher(value);
		return m.find() ? Float.parseFloat(m.group()) : fallback;
	}

	private static float[] numbers(String value) {
		if (value == null) return new float[0];
		List<Float> list = new ArrayList<Float>();
		Matcher m = NUMBER.matcher(value);
		while (m.find()) list.add(Float.parseFloat(m.group()));
		float[] out = new float[list.size()];
		for (int i = 0; i < out.length; i++) out[i] = list.get(i);
		return out;
	}
}
