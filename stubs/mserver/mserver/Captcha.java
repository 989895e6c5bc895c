/*
 * A stand-in for the business server ("MServer"): captcha codes and their images, and the PNG drawing
 * that its other images share.
 */
package mserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/** A random 4-digit code drawn as a PNG; the digits are stroked segments, so no font is needed. */
final class Captcha {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Segments a b c d e f g (top, top right, bottom right, bottom, bottom left, top left, middle). */
	private static final String[] DIGITS = {
		"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };

	private Captcha() {
	}

	static String newCode() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(RANDOM.nextInt(10));
		}
		return code.toString();
	}

	static byte[] png(String code) throws IOException {
		int width = 100, height = 36;
		BufferedImage image = canvas(width, height);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < 6; i++) {
			g.setColor(randomColor(140, 210));
			g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
		}
		g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 0; i < code.length(); i++) {
			AffineTransform saved = g.getTransform();
			g.translate(10 + i * 22 + RANDOM.nextInt(4), 6 + RANDOM.nextInt(4));
			g.shear((RANDOM.nextInt(5) - 2) * 0.08, 0);
			g.setColor(randomColor(20, 110));
			drawDigit(g, code.charAt(i) - '0', 12, 22);
			g.setTransform(saved);
		}
		for (int i = 0; i < 60; i++) {
			g.setColor(randomColor(100, 200));
			g.fillRect(RANDOM.nextInt(width), RANDOM.nextInt(height), 1, 1);
		}
		g.dispose();
		return encode(image);
	}

	/** An RGB image to draw on (AWT runs headless). */
	static BufferedImage canvas(int width, int height) {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	static byte[] encode(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The digit in seven stroked segments, w wide and h high, at the origin. */
	static void drawDigit(Graphics2D g, int digit, int w, int h) {
		int m = h / 2;
		for (char s : DIGITS[digit].toCharArray()) {
			switch (s) {
			case 'a': g.drawLine(0, 0, w, 0); break;
			case 'b': g.drawLine(w, 0, w, m); break;
			case 'c': g.drawLine(w, m, w, h); break;
			case 'd': g.drawLine(0, h, w, h); break;
			case 'e': g.drawLine(0, m, 0, h); break;
			case 'f': g.drawLine(0, 0, 0, m); break;
			default: g.drawLine(0, m, w, m); break;
			}
		}
	}

	private static Color randomColor(int from, int to) {
		return new Color(from + RANDOM.nextInt(to - from), from + RANDOM.nextInt(to - from),
			from + RANDOM.nextInt(to - from));
	}
}
