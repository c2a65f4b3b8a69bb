/*
 * Static drawing and text helpers for a 240x320 screen. They keep a cache of images rebuilt from
 * split resource files and draw sprite-sheet frames, flipped or rotated through the Nokia
 * DirectGraphics extension. They also wrap and page text measured with FontMetrics.font, draw
 * numbers from digit strips, and do small geometry and array work. Methods without a Graphics
 * argument draw on currentGraphics, which callers must set first. initImages must allocate the
 * cache and imageNames must be filled before any image is loaded, and "/info.dat" is read lazily
 * on the first load.
 */
package util;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsHelper
{
	/**
	 * Target for every method here that takes no Graphics argument; callers must assign it before
	 * using those.
	 */
	public static Graphics currentGraphics;
	/**
	 * Overwritten by each transformed draw, and left null after a transform 0 draw.
	 */
	public static DirectGraphics directGraphics;
	public static DataInputStream resourceStream;
	/**
	 * Clip applied at the start of every transformed draw before it is narrowed to the frame.
	 * setClip and resetClip change these fields, but the draws end by setting the Graphics to the
	 * full screen, not back to these values.
	 */
	public static int clipX;
	public static int clipY;
	public static int clipWidth;
	public static int clipHeight;
	public static Random random;
	/**
	 * Cache indexed by image number; imageNames gives the resource name at the same index, used to
	 * build "/img/<name>.dat".
	 */
	public static Image[] images;
	public static String[] imageNames;
	/**
	 * Inclusive code-point ranges of characters that wrapping skips at the start of a line when
	 * punctResp is set. No two ranges overlap, so a start character moves the pivot by at most
	 * one.
	 */
	public static final int[][] punctuationRanges =
	{
	{ '!', '"' },
	{ '$', ')' },
	{ '+', '/' },
	{ ':', '@' },
	{ '[', '`' },
	{ '{', 128 },
	{ 65281, 65282 },
	{ 65284, 65289 },
	{ 65291, 65295 },
	{ 65306, 65312 },
	{ 65339, 65344 },
	{ 65371, 65376 },
	{ 12290, 12290 },
	{ 8230, 8230 },
	{ 8220, 8220 } };
	/**
	 * 28 bytes read from info.dat: bytes 0-15 become the head and bytes 16-27 the tail of each
	 * assembled image file.
	 */
	public static byte[] infoHeader;

	public static final DataInputStream openResource(String data)
	{
		// The resource is looked up by absolute path through the String class's loader.
		return new DataInputStream("".getClass().getResourceAsStream(data));
	}

	public static final void initImages()
	{
		// Fifty slots; releaseAllImages clears the same count, so image numbers must stay below
		// 50.
		images = new Image[50];
		setClip(0, 0, 240, 320);
	}

	public static final void loadInfo()
	{
		resourceStream = openResource("/info.dat");
		try
		{
			// The array is assigned before reading, so even a failed read leaves infoHeader
			// non-null and loadImage won't call this again.
			infoHeader = new byte[28];
			resourceStream.readFully(infoHeader);
			resourceStream.close();
		} catch(IOException e)
		{}
	}

	public static final void loadImage(int image)
	{
		// A cached image is kept as is; release the slot to force a reload.
		if(images[image] != null) return;
		if(infoHeader == null) loadInfo();

		resourceStream = openResource("/img/" + imageNames[image] + ".dat");

		try
		{
			// The stream begins with the total size of the assembled file, header and tail
			// included.
			int fileSize = resourceStream.readInt();
			byte[] imageFile = new byte[fileSize];

			// The first 16 and last 12 bytes of each image come from info.dat
			System.arraycopy(infoHeader, 0, imageFile, 0, 16);
			System.arraycopy(infoHeader, 16, imageFile, imageFile.length - 12, 12);
			// The stream stores the body before the 16-byte block. With fileSize 100, 56 body
			// bytes fill offsets 32-87, the next 16 fill 16-31, and the tail sits at 88-99.
			resourceStream.readFully(imageFile, 32, fileSize - 32 - 12);
			resourceStream.readFully(imageFile, 16, 16);
			resourceStream.close();

			// On IOException the slot stays null, so drawing code that calls loadImage will try
			// again next time.
			images[image] = Image.createImage(imageFile, 0, imageFile.length);
		} catch(IOException e)
		{}
	}

	public static final Image loadImageFile(String path)
	{
		Image tmp = null;
		try
		{
			tmp = Image.createImage(path);
		} catch(IOException e)
		{
			// Failure is printed and null returned; the Image overload of drawTransformedImage
			// draws nothing for null.
			e.printStackTrace();
		}
		return tmp;
	}

	public static final void releaseImage(int image)
	{
		images[image] = null;
	}

	public static final void releaseAllImages()
	{
		for(int i = 0; i < 50; i++)
		{
			images[i] = null;
		}
	}

	public static final void initRandom()
	{
		if(random == null) random = new Random();
	}

	public static final int randomInt(int minV, int maxV)
	{
		if(random == null) initRandom();

		if(minV > maxV)
		{
			int _min = maxV;
			int _max = minV;
			minV = _min;
			maxV = _max;
		}

		// Both bounds are inclusive. Example randomInt(3, 1): bounds swap to 1 and 3, the
		// remainder is taken modulo 3, so the result is 1, 2 or 3.
		return minV + Math.abs(random.nextInt()) % (maxV - minV + 1);
	}

	/**
	 * Only stores the rectangle; it takes effect at the start of the next transformed draw.
	 */
	public static final void setClip(int x, int y, int width, int height)
	{
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public static final void resetClip()
	{
		clipX = 0;
		clipY = 0;
		clipWidth = 240;
		clipHeight = 320;
	}

	/**
	 * Draws the width x height frame found at (offsetX, offsetY) in a sprite sheet so its top-left
	 * lands on (x, y), loading the image on demand. Because the whole sheet is flipped or rotated,
	 * the transformed cases mirror the offset across the sheet size before shifting the draw
	 * position.
	 */
	public static final void drawTransformedImage(int imageNumber, int x, int y, int width, int height, int offsetX,
			int offsetY, int transform)
	{
		if(images[imageNumber] == null) loadImage(imageNumber);

		// The global clip goes on first; clipRect then intersects it with the frame, so only
		// pixels inside both are drawn.
		currentGraphics.setClip(clipX, clipY, clipWidth, clipHeight);

		// The Nokia extension is fetched only for transformed draws. Transform 0 uses plain Graphics.
		directGraphics = (transform == 0 ? null : DirectUtils.getDirectGraphics(currentGraphics));
		switch(transform)
		{
			case 0:
				// Transforms 0 to 3 keep the frame upright. Transforms 4 to 7 rotate by 90 or 270 degrees,
				// so the clip swaps width and height. Other transforms draw nothing.
				currentGraphics.clipRect(x, y, width, height);
				currentGraphics.drawImage(images[imageNumber], x - offsetX, y - offsetY, 0);
				break;
			// A horizontal flip plus a 180 rotation mirrors the sheet vertically, so only the y
			// offset is mirrored across the sheet height.
			case 1:
				currentGraphics.clipRect(x, y, width, height);
				directGraphics.drawImage(images[imageNumber], x - offsetX, y
						- (images[imageNumber].getHeight() - height - offsetY), 0,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
				break;
			// A horizontal flip moves the frame's left edge to sheetWidth - width - offsetX. A
			// 64-wide sheet with a 16-wide frame at offsetX 16 puts it at 32, so the sheet is
			// drawn at x - 32.
			case 2:
				currentGraphics.clipRect(x, y, width, height);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getWidth() - width - offsetX), y
						- offsetY, 0, DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 3:
				currentGraphics.clipRect(x, y, width, height);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getWidth() - width - offsetX), y
						- (images[imageNumber].getHeight() - height - offsetY), 0,
						DirectGraphics.ROTATE_180);
				break;
			// In the rotated cases the axes swap: offsetY shifts x and offsetX shifts y, and
			// mirrored offsets use the sheet height for x and the width for y.
			case 4:
				currentGraphics.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - offsetY, y - offsetX, 0,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
				break;
			case 5:
				currentGraphics.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getHeight() - height - offsetY),
						y - offsetX, 0, DirectGraphics.ROTATE_270);
				break;
			case 6:
				currentGraphics.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - offsetY, y
						- (images[imageNumber].getWidth() - width - offsetX), 0,
						DirectGraphics.ROTATE_90);
				break;
			case 7:
				currentGraphics.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getHeight() - height - offsetY), y
						- (images[imageNumber].getWidth() - width - offsetX), 0,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
				break;
		}

		// Resets to the full screen, not to the stored clip fields.
		currentGraphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Same frame logic as the overload above, but on a given Graphics and passing anchor to the
	 * draw calls instead of 0.
	 */
	public static final void drawTransformedImage(Graphics g, int imageNumber, int x, int y, int width, int height,
			int offsetX, int offsetY, int transform, int anchor)
	{
		if(images[imageNumber] == null) loadImage(imageNumber);

		g.setClip(clipX, clipY, clipWidth, clipHeight);

		directGraphics = (transform == 0 ? null : DirectUtils.getDirectGraphics(g));
		switch(transform)
		{
			case 0:
				g.clipRect(x, y, width, height);
				g.drawImage(images[imageNumber], x - offsetX, y - offsetY, anchor);
				break;
			case 1:
				g.clipRect(x, y, width, height);
				directGraphics.drawImage(images[imageNumber], x - offsetX,
						y - (images[imageNumber].getHeight() - height - offsetY), anchor,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
				break;
			case 2:
				g.clipRect(x, y, width, height);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getWidth() - width - offsetX),
						y - offsetY, anchor, DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 3:
				g.clipRect(x, y, width, height);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getWidth() - width - offsetX), y
						- (images[imageNumber].getHeight() - height - offsetY), anchor, DirectGraphics.ROTATE_180);
				break;
			case 4:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - offsetY, y - offsetX, anchor,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
				break;
			case 5:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getHeight() - height - offsetY),
						y - offsetX, anchor, DirectGraphics.ROTATE_270);
				break;
			case 6:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - offsetY,
						y - (images[imageNumber].getWidth() - width - offsetX), anchor, DirectGraphics.ROTATE_90);
				break;
			case 7:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(images[imageNumber], x - (images[imageNumber].getHeight() - height - offsetY), y
						- (images[imageNumber].getWidth() - width - offsetX), anchor,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
				break;
		}

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Same frame logic for an Image already in hand; the numbered cache is not touched, and a null
	 * image draws nothing.
	 */
	public static final void drawTransformedImage(Graphics g, Image image, int x, int y, int width, int height,
			int offsetX, int offsetY, int transform)
	{
		if(image == null) return;

		g.setClip(clipX, clipY, clipWidth, clipHeight);

		directGraphics = (transform == 0 ? null : DirectUtils.getDirectGraphics(g));
		switch(transform)
		{
			case 0:
				g.clipRect(x, y, width, height);
				g.drawImage(image, x - offsetX, y - offsetY, 0);
				break;
			case 1:
				g.clipRect(x, y, width, height);
				directGraphics.drawImage(image, x - offsetX, y - (image.getHeight() - height - offsetY),
						0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
				break;
			case 2:
				g.clipRect(x, y, width, height);
				directGraphics.drawImage(image, x - (image.getWidth() - width - offsetX), y - offsetY, 0,
						DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 3:
				g.clipRect(x, y, width, height);
				directGraphics.drawImage(image, x - (image.getWidth() - width - offsetX), y
						- (image.getHeight() - height - offsetY), 0,
						DirectGraphics.ROTATE_180);
				break;
			case 4:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(image, x - offsetY, y - offsetX, 0,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
				break;
			case 5:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(image, x - (image.getHeight() - height - offsetY), y - offsetX, 0,
						DirectGraphics.ROTATE_270);
				break;
			case 6:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(image, x - offsetY, y - (image.getWidth() - width - offsetX), 0,
						DirectGraphics.ROTATE_90);
				break;
			case 7:
				g.clipRect(x, y, height, width);
				directGraphics.drawImage(image, x - (image.getHeight() - height - offsetY), y
						- (image.getWidth() - width - offsetX), 0,
						DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
				break;
		}

		g.setClip(0, 0, 240, 320);
	}

	public static final void clearClip()
	{
		currentGraphics.setClip(0, 0, 240, 320);
	}

	public static final void setClipRect(int x, int y, int width, int height)
	{
		// Unlike setClip, this clips currentGraphics at once and leaves the stored clip fields
		// unchanged.
		currentGraphics.setClip(x, y, width, height);
	}

	public static final void setFontSize(Graphics g, int size)
	{
		int fontSize = 0;
		// 0, 1 and 2 map to small, medium and large; any other value falls back to medium. The
		// face is always plain monospace.
		switch(size)
		{
			case 0:
				fontSize = Font.SIZE_SMALL;
				break;
			case 1:
				fontSize = Font.SIZE_MEDIUM;
				break;
			case 2:
				fontSize = Font.SIZE_LARGE;
				break;
			default:
				fontSize = Font.SIZE_MEDIUM;
				break;
		}
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, fontSize));
	}

	public static final int measureText(String string)
	{
		// Width comes from FontMetrics.font, not from a font set on a Graphics, so setFontSize
		// does not change it.
		return FontMetrics.font.stringWidth(string);
	}

	public static final void drawString(String string, int x, int y, int argb)
	{
		// MIDP setColor(int) uses only the low 24 bits, so an alpha byte in argb has no effect.
		currentGraphics.setColor(argb);
		currentGraphics.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void drawString(Graphics g, String string, int x, int y, int[] argb)
	{
		// The array holds red, green and blue at indices 0 to 2.
		g.setColor(argb[0], argb[1], argb[2]);
		g.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void drawLine(int x1, int y1, int x2, int y2, int argb)
	{
		currentGraphics.setColor(argb);
		currentGraphics.drawLine(x1, y1, x2, y2);
	}

	public static final void drawRect(int x, int y, int width, int height, int argb)
	{
		currentGraphics.setColor(argb);
		currentGraphics.drawRect(x, y, width, height);
	}

	public static final void fillRect(int x, int y, int width, int height, int argb)
	{
		currentGraphics.setColor(argb);
		currentGraphics.fillRect(x, y, width, height);
	}

	public static final void fillRect(Graphics g, int x, int y, int width, int height, int argb)
	{
		g.setColor(argb);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Reads 16-bit chars to find the text that follows a "</id>" marker and returns it split into
	 * lines. A stream error ends the scan with whatever was gathered, so an id that is not found
	 * yields an empty array.
	 */
	public static final String[] readEntry(DataInputStream is, int id)
	{
		boolean scanning = true;
		char ch = ' ';
		int length = 0;
		StringBuffer tagNumber = new StringBuffer();
		StringBuffer data = new StringBuffer();

		try
		{
			// The first char is read and discarded before scanning begins.
			ch = is.readChar();
			while(scanning)
			{
				ch = is.readChar();

				if(ch == '<')
				{
					ch = is.readChar();
					if(ch == '/')
					{
						ch = is.readChar();
						while(ch != '>')
						{
							tagNumber.append(ch);
							ch = is.readChar();
						}
						// The digits of every marker are parsed and compared; a marker that
						// doesn't match clears tagNumber and the scan goes on.
						if(Integer.parseInt(tagNumber.toString()) == id)
						{
							ch = is.readChar();
							// A line break right after the matching marker is skipped as a CR-LF
							// pair, so the two reads land on the first text char.
							if(ch == '\r' || ch == '\n')
							{
								ch = is.readChar();
								ch = is.readChar();
							}
							while(!(ch == '<' && (ch = is.readChar()) == '/'))
							{
								// length counts CRs, and that count becomes the size of the result
								// array.
								if(ch == '\r') length++;
								data.append(ch);
								ch = is.readChar();
								// When the next '<' follows text that doesn't end in a newline, a
								// CR-LF is appended so the last line is still ended and counted.
								if(ch == '<' && data.charAt(data.length() - 1) != '\n')
								{
									data.append('\r');
									data.append('\n');
									length++;
								}
							}
							scanning = false;
						}
						tagNumber.delete(0, tagNumber.length());
					}
				}
			}
		} catch(Exception e)
		{}

		int n = 0;
		String[] result = new String[length];
		StringBuffer line = new StringBuffer();

		for(int i = 0; i < data.length(); i++)
		{
			ch = data.charAt(i);
			// Each CR ends a line and i++ skips the LF after it. "ab\r\ncd\r\n" gives {"ab", "cd"}
			// with length 2.
			if(ch == '\r')
			{
				result[n] = line.toString();
				n++;
				i++;
				line.delete(0, line.length());
			} else line.append(ch);
		}

		return result;
	}

	/**
	 * Splits one string into lines narrower than width under FontMetrics.font, or returns null for
	 * a non-positive width. A first pass counts the lines, then a second identical pass fills an
	 * array of that size, so the two passes must stay in step.
	 */
	public static final String[] wrapText(String string, int width, boolean punctResp)
	{
		if(width <= 0) return null;

		int advance = 0;
		int piv = 0;
		while(true)
		{
			boolean punctSkip = false;

			// The first guess assumes about one lineHeight of width per char. Width 100 and
			// lineHeight 10 start with 10 chars from piv.
			int n = Math.min(string.length(), piv + width / FontMetrics.lineHeight);
			String substring = string.substring(piv, n);
			// Adjust
			{
				// The line grows one char at a time while narrower than width, then backs off one,
				// leaving the longest prefix strictly narrower. If growth runs past the end, n--
				// brings n back to the string length.
				if(FontMetrics.font.stringWidth(substring) < width)
				{
					if(n < string.length())
					{
						while(FontMetrics.font.stringWidth(substring) < width)
						{
							n++;
							if(n > string.length()) break;
							substring = string.substring(piv, n);
						}
						n--;
					}
				} else if(FontMetrics.font.stringWidth(substring) > width)
				{
					// Too wide: drop chars from the end until it fits.
					while(FontMetrics.font.stringWidth(substring) > width)
					{
						n--;
						substring = string.substring(piv, n);
					}
				}

				// With punctResp, a punctuation char at the line start is dropped by moving piv
				// past it. If that empties the line, punctSkip keeps it out of the count.
				if(punctResp)
				{
					if(piv < string.length())
					{
						char ch0 = string.charAt(piv);
						for(int n0 = 0; n0 < punctuationRanges.length; n0++)
						{
							if(ch0 >= punctuationRanges[n0][0] && ch0 <= punctuationRanges[n0][1])
							{
								piv++;
								if(piv == n) punctSkip = true;
							}
						}
					}
				}
			}

			// An empty string gives one empty line: n starts at 0, which already equals the
			// length.
			if(!punctSkip) advance++;
			if(n == string.length())
			{
				// Second pass, recomputing each break exactly as the counting pass did.
				String[] data = new String[advance];
				int line = 0;

				int _piv = 0;
				while(true)
				{
					punctSkip = false;

					int _n = Math.min(string.length(), _piv + width / FontMetrics.lineHeight);
					String _substring = string.substring(_piv, _n);
					// Adjust
					{
						if(FontMetrics.font.stringWidth(_substring) < width)
						{
							if(_n < string.length())
							{
								while(FontMetrics.font.stringWidth(_substring) < width)
								{
									_n++;
									if(_n > string.length()) break;
									_substring = string.substring(_piv, _n);
								}
								_n--;
							}
						} else if(FontMetrics.font.stringWidth(_substring) > width)
						{
							while(FontMetrics.font.stringWidth(_substring) > width)
							{
								_n--;
								_substring = string.substring(_piv, _n);
							}
						}

						if(punctResp)
						{
							if(_piv < string.length())
							{
								char ch0 = string.charAt(_piv);
								for(int _n0 = 0; _n0 < punctuationRanges.length; _n0++)
								{
									if(ch0 >= punctuationRanges[_n0][0] && ch0 <= punctuationRanges[_n0][1])
									{
										_piv++;
										if(_piv == _n) punctSkip = true;
									}
								}
							}
						}
					}

					if(!punctSkip)
					{
						data[line] = string.substring(_piv, _n);
						line++;
					}

					if(_n == string.length()) return data;

					_piv = _n;
				}
			}

			// The next line starts where this one ended; spaces are not trimmed.
			piv = n;
		}
	}

	/**
	 * The same two-pass wrapping over an array, giving one flat list of lines. Null entries are
	 * skipped; with useIntervals only entries startLine through endLine inclusive are used.
	 */
	public static final String[] wrapLines(String[] strings, int width, boolean useIntervals, int startLine,
			int endLine, boolean punctResp)
	{
		if(width <= 0) return null;

		boolean punctSkip = false;
		int advance = 0;
		int total = 0;

		String[] arr = null;
		if(useIntervals)
		{
			arr = new String[endLine - startLine + 1];
			for(int i = 0; i < endLine - startLine + 1; i++)
			{
				arr[i] = strings[i + startLine];
			}
		} else arr = strings;

		for(int i = 0; i < arr.length; i++)
		{
			if(arr[i] != null)
			{
				int piv = 0;
				while(true)
				{
					punctSkip = false;

					int n = Math.min(arr[i].length(), piv + width / FontMetrics.lineHeight);
					String substring = arr[i].substring(piv, n);
					// Adjust
					{
						if(FontMetrics.font.stringWidth(substring) < width)
						{
							if(n < arr[i].length())
							{
								while(FontMetrics.font.stringWidth(substring) < width)
								{
									n++;
									if(n > arr[i].length()) break;
									substring = arr[i].substring(piv, n);
								}
								n--;
							}
						} else if(FontMetrics.font.stringWidth(substring) > width)
						{
							while(FontMetrics.font.stringWidth(substring) > width)
							{
								n--;
								substring = arr[i].substring(piv, n);
							}
						}

						if(punctResp)
						{
							if(piv < arr[i].length())
							{
								char ch0 = arr[i].charAt(piv);
								for(int n0 = 0; n0 < punctuationRanges.length; n0++)
								{
									if(ch0 >= punctuationRanges[n0][0] && ch0 <= punctuationRanges[n0][1])
									{
										piv++;
										if(piv == n) punctSkip = true;
									}
								}
							}
						}
					}

					if(!punctSkip) advance++;

					if(n == arr[i].length())
					{
						// total takes the running count after each finished entry, so it ends as
						// the line count of all non-null entries.
						total = advance;
						break;
					}

					piv = n;
				}
			}
		}

		String[] data = new String[total];
		int line = 0;
		for(int i = 0; i < arr.length; i++)
		{
			if(arr[i] != null)
			{
				int _piv = 0;
				while(true)
				{
					punctSkip = false;

					int _n = Math.min(arr[i].length(), _piv + width / FontMetrics.lineHeight);
					String _substring = arr[i].substring(_piv, _n);
					// Adjust
					{
						if(FontMetrics.font.stringWidth(_substring) < width)
						{
							if(_n < arr[i].length())
							{
								while(FontMetrics.font.stringWidth(_substring) < width)
								{
									_n++;
									if(_n > arr[i].length()) break;
									_substring = arr[i].substring(_piv, _n);
								}
								_n--;
							}
						} else if(FontMetrics.font.stringWidth(_substring) > width)
						{
							while(FontMetrics.font.stringWidth(_substring) > width)
							{
								_n--;
								_substring = arr[i].substring(_piv, _n);
							}
						}

						if(punctResp)
						{
							if(_piv < arr[i].length())
							{
								char ch0 = arr[i].charAt(_piv);
								for(int _n0 = 0; _n0 < punctuationRanges.length; _n0++)
								{
									if(ch0 >= punctuationRanges[_n0][0] && ch0 <= punctuationRanges[_n0][1])
									{
										_piv++;
										if(_piv == _n) punctSkip = true;
									}
								}
							}
						}
					}

					if(!punctSkip)
					{
						data[line] = arr[i].substring(_piv, _n);
						line++;
					}

					if(_n == arr[i].length()) break;

					_piv = _n;
				}
			}
		}

		return data;
	}

	public static final boolean drawTextPage(String[] wrappedText, int x, int y, int height, int lineSpacing,
			int firstLine, int argb)
	{
		// Each row takes lineHeight plus lineSpacing. Height 100, lineHeight 12 and spacing 4 fit
		// 6 lines.
		int lines = height / (FontMetrics.lineHeight + lineSpacing);
		currentGraphics.setColor(argb);

		for(int i = firstLine; i < Math.min(wrappedText.length, firstLine + lines); i++)
		{
			// MIDP treats anchor 0 as TOP|LEFT.
			currentGraphics.drawString(wrappedText[i], x, y + (i - firstLine) * (FontMetrics.lineHeight + lineSpacing),
					0);
		}

		// True when this page reaches the last line, so the caller knows there is no further page.
		if(firstLine + lines >= wrappedText.length) return true;
		else return false;
	}

	/**
	 * Draws the decimal digits of number, centred in the box, from a strip where digit d sits at
	 * offsetX + charWidth*d.
	 */
	public static final void drawNumber(int imageNumber, int number, int x, int y, int width, int height,
			int charWidth, int charHeight, int offsetX, int offsetY, int spacing)
	{
		int digits = 0;
		digits = String.valueOf(number).length();
		int[] digitArr = new int[digits];
		for(int i = 0; i < digits; i++)
		{
			digitArr[i] = String.valueOf(number).charAt(i) - '0';
		}

		if(images[imageNumber] == null) loadImage(imageNumber);

		for(int i = 0; i < digits; i++)
		{
			// With number 42, charWidth 8, spacing 2 and width 40, the span is 10*1+8 = 18, so the
			// digits start at x + 11 and x + 21.
			int charX = x + (width - ((charWidth + spacing) * (digits - 1) + charWidth)) / 2 + i * (charWidth + spacing);
			int charY = y + (height - charHeight) / 2;
			int charOffsetX = offsetX + charWidth * digitArr[i];
			int charOffsetY = offsetY;

			// Each digit gets its own one-cell clip, which replaces any earlier clip; clearClip
			// restores the full screen afterwards.
			currentGraphics.setClip(charX, charY, charWidth, charHeight);
			currentGraphics.drawImage(images[imageNumber], charX - charOffsetX, charY - charOffsetY, 0);
		}

		clearClip();
	}

	/**
	 * Finds x at height yConst on the line through the two points, by integer interpolation.
	 * (0,0)-(10,10) at yConst 5 gives 0 - 10*5/(0-10) = 5. A horizontal line returns xEnd.
	 */
	public static final int lineX(int yConst, int xStart, int yStart, int xEnd, int yEnd)
	{
		if(yStart == yEnd) return xEnd;
		return xStart - (xEnd - xStart) * (yConst - yStart) / (yStart - yEnd);
	}

	/**
	 * Mirror of lineX that finds y at xConst; a vertical line returns yEnd.
	 */
	public static final int lineY(int xConst, int xStart, int yStart, int xEnd, int yEnd)
	{
		if(xStart == xEnd) return yEnd;
		return yStart - (yEnd - yStart) * (xConst - xStart) / (xStart - xEnd);
	}

	public static final boolean rectsOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1)
	{
		// Comparisons are strict, so rectangles that only share an edge don't overlap, e.g. x0 0,
		// w0 10 and x1 10.
		if(x0 + w0 > x1 && x0 < x1 + w1 && y0 + h0 > y1 && y0 < y1 + h1) return true;
		return false;
	}

	public static final boolean pointInRect(int x0, int y0, int x1, int y1, int w, int h)
	{
		// Inclusive on every side, so a point on the far edge x1 + w still counts, unlike the
		// edges in rectsOverlap.
		if(x0 >= x1 && y0 >= y1 && x0 <= x1 + w && y0 <= y1 + h) return true;
		return false;
	}

	public static final String[] concatStrings(String[] data0, String[] data1)
	{
		String[] tmp = new String[data0.length + data1.length];
		System.arraycopy(data0, 0, tmp, 0, data0.length);
		System.arraycopy(data1, 0, tmp, data0.length, data1.length);
		return tmp;
	}

	public static final int[] concatInts(int[] data0, int[] data1)
	{
		int[] tmp = new int[data0.length + data1.length];
		System.arraycopy(data0, 0, tmp, 0, data0.length);
		System.arraycopy(data1, 0, tmp, data0.length, data1.length);
		return tmp;
	}

	public static final int[] concatInts(int[] data0, int[] data1, int[] data2)
	{
		int[] tmp = new int[data0.length + data1.length + data2.length];
		System.arraycopy(data0, 0, tmp, 0, data0.length);
		System.arraycopy(data1, 0, tmp, data0.length, data1.length);
		System.arraycopy(data2, 0, tmp, data0.length + data1.length, data2.length);
		return tmp;
	}

	public static final int[] concatInts(int[] data0, int[] data1, int[] data2, int[] data3)
	{
		// Joins the first three, then appends the fourth, so the first three are copied twice.
		return concatInts(concatInts(data0, data1, data2), data3);
	}
}
