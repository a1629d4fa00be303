// Stands in for the native CxImage image library, which cannot be had: a small pure-Java
// replacement, on javax.imageio and BufferedImage, of the members PrinterBitmapCodec calls.
// Like a DIB, rows are kept bottom-up after load (row 0 = bottom), so callers flip() first.
package com.bxl.cximage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CxImage {
	// error diffusion kernels for dither(): divisor, then {dx, dy, weight} triples
	private static final int[][] KERNELS = {
			{16, 1, 0, 7, -1, 1, 3, 0, 1, 5, 1, 1, 1}, // 0 Floyd-Steinberg
			null, // 1 ordered (Bayer 4x4)
			{32, 1, 0, 8, 2, 0, 4, -2, 1, 2, -1, 1, 4, 0, 1, 8, 1, 1, 4, 2, 1, 2}, // 2 Burkes
			{42, 1, 0, 8, 2, 0, 4, -2, 1, 2, -1, 1, 4, 0, 1, 8, 1, 1, 4, 2, 1, 2,
					-2, 2, 1, -1, 2, 2, 0, 2, 4, 1, 2, 2, 2, 2, 1}, // 3 Stucki
			{48, 1, 0, 7, 2, 0, 5, -2, 1, 3, -1, 1, 5, 0, 1, 7, 1, 1, 5, 2, 1, 3,
					-2, 2, 1, -1, 2, 3, 0, 2, 5, 1, 2, 3, 2, 2, 1}, // 4 Jarvis-Judice-Ninke
			{32, 1, 0, 5, 2, 0, 3, -2, 1, 2, -1, 1, 4, 0, 1, 5, 1, 1, 4, 2, 1, 2,
					-1, 2, 2, 0, 2, 3, 1, 2, 2}, // 5 Sierra
			{200, 2, 0, 32, -3, 1, 12, -1, 1, 26, 1, 1, 30, 3, 1, 16, -2, 2, 12, 0, 2, 26, 2, 2, 12,
					-3, 3, 5, -1, 3, 12, 1, 3, 12, 3, 3, 5}, // 6 Stevenson-Arce
	};
	private static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

	private int width;
	private int height;
	private int bpp;
	// 0xRRGGBB per pixel, row by row in stored order
	private int[] pixels;

	// Reads the file; the type is only a hint, the format is taken from the content.
	// Transparent pixels are laid over white (paper).
	public boolean load(String file, int type) {
		destroy();
		try {
			BufferedImage img = ImageIO.read(new File(file));
			if (img == null) {
				return false;
			}
			width = img.getWidth();
			height = img.getHeight();
			pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int argb = img.getRGB(x, y);
					int a = argb >>> 24;
					int v = 0;
					for (int s = 0; s <= 16; s += 8) {
						int c = (argb >> s) & 0xFF;
						v |= ((c * a + 255 * (255 - a)) / 255) << s;
					}
					pixels[(height - 1 - y) * width + x] = v;
				}
			}
			int size = img.getColorModel().getPixelSize();
			bpp = size <= 1 ? 1 : size <= 4 ? 4 : size <= 8 ? 8 : 24;
			return true;
		} catch (Exception e) {
			destroy();
			return false;
		}
	}

	public boolean isValid() {
		return pixels != null;
	}

	// Turns the picture upside down (reverses the row order).
	public boolean flip() {
		if (pixels == null) {
			return false;
		}
		int[] row = new int[width];
		for (int top = 0, bottom = height - 1; top < bottom; top++, bottom--) {
			System.arraycopy(pixels, top * width, row, 0, width);
			System.arraycopy(pixels, bottom * width, pixels, top * width, width);
			System.arraycopy(row, 0, pixels, bottom * width, width);
		}
		return true;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBpp() {
		return bpp;
	}

	// Scales to newWidth x newHeight; mode 0 = bilinear, 1 = nearest pixel, 2 = bicubic.
	public boolean resample(int newWidth, int newHeight, int mode) {
		if (pixels == null || newWidth <= 0 || newHeight <= 0) {
			return false;
		}
		BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		src.setRGB(0, 0, width, height, pixels, 0, width);
		BufferedImage dst = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, mode == 1
				? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : mode == 2
				? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, newWidth, newHeight, null);
		g.dispose();
		width = newWidth;
		height = newHeight;
		pixels = dst.getRGB(0, 0, width, height, null, 0, width);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] &= 0xFFFFFF;
		}
		return true;
	}

	// Brightness (-255..255) shifts each channel; contrast (-100..100) scales it around mid-grey.
	public boolean light(int brightness, int contrast) {
		if (pixels == null) {
			return false;
		}
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			int v = Math.round((i - 128) * (100 + contrast) / 100f + 128 + brightness);
			table[i] = Math.max(0, Math.min(255, v));
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = table[p >> 16 & 0xFF] << 16 | table[p >> 8 & 0xFF] << 8 | table[p & 0xFF];
		}
		return true;
	}

	public boolean negative() {
		if (pixels == null) {
			return false;
		}
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] ^= 0xFFFFFF;
		}
		return true;
	}

	// Reduces to nbit = 1 (bright pixels become 1); errorDiffusion picks Floyd-Steinberg over a
	// plain threshold. The palette and important-colour count are not used.
	public boolean decreaseBpp(int nbit, boolean errorDiffusion, int[] palette, int importantColors) {
		// Any nbit but 1 fails here. CxImage's DecreaseBpp also reduces to 4 and 8 bits with the
		// palette given.
		if (pixels == null || nbit != 1) {
			return false;
		}
		return dither(errorDiffusion ? 0 : -1);
	}

	// Reduces to 1 bit per pixel: 0 Floyd-Steinberg, 1 ordered (Bayer 4x4), 2 Burkes, 3 Stucki,
	// 4 Jarvis-Judice-Ninke, 5 Sierra, 6 Stevenson-Arce; any other value is a plain threshold.
	public boolean dither(int method) {
		if (pixels == null) {
			return false;
		}
		int[] grey = new int[pixels.length];
		for (int i = 0; i < grey.length; i++) {
			grey[i] = luma(pixels[i]);
		}
		int[] kernel = method >= 0 && method < KERNELS.length ? KERNELS[method] : null;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int limit = method == 1 ? BAYER[(y & 3) * 4 + (x & 3)] * 16 + 8 : 128;
				boolean on = grey[i] >= limit;
				pixels[i] = on ? 0xFFFFFF : 0;
				if (kernel != null) {
					int err = grey[i] - (on ? 255 : 0);
					for (int k = 1; k < kernel.length; k += 3) {
						int nx = x + kernel[k];
						int ny = y + kernel[k + 1];
						if (nx >= 0 && nx < width && ny < height) {
							grey[ny * width + nx] += err * kernel[k + 2] / kernel[0];
						}
					}
				}
			}
		}
		bpp = 1;
		return true;
	}

	// One stored row, unpadded: at 1 or 4 bpp grey levels packed high bits first (1 bit: bright
	// = 1), at 8 bpp one grey byte per pixel, at 24 bpp B, G, R bytes.
	public byte[] getBits(int row) {
		// A new array on each call. CxImage's GetBits returns a pointer into the image's own
		// padded rows, so writing to it changes the picture there, but not here.
		byte[] out = new byte[(width * bpp + 7) / 8];
		for (int x = 0; x < width; x++) {
			int p = pixels[row * width + x];
			if (bpp == 24) {
				out[3 * x] = (byte) p;
				out[3 * x + 1] = (byte) (p >> 8);
				out[3 * x + 2] = (byte) (p >> 16);
			} else {
				int bit = x * bpp;
				out[bit >> 3] |= (luma(p) >> (8 - bpp)) << (8 - bpp - (bit & 7));
			}
		}
		return out;
	}

	// Converts to 8-bit grey and returns the grey bytes (0 = black), width per row, rows in
	// stored order.
	public byte[] grayScale() {
		if (pixels == null) {
			return null;
		}
		byte[] out = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int v = luma(pixels[i]);
			pixels[i] = v << 16 | v << 8 | v;
			out[i] = (byte) v;
		}
		bpp = 8;
		return out;
	}

	public void destroy() {
		pixels = null;
		width = 0;
		height = 0;
		bpp = 0;
	}

	private static int luma(int p) {
		return ((p >> 16 & 0xFF) * 299 + (p >> 8 & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
	}
}
