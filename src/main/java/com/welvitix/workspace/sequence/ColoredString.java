/*
 * Mutable holder pairing a text string with foreground and background colors and an optional font,
 * which the sequence cell renderer reads to draw cells that are not residues.
 */
package com.welvitix.workspace.sequence;

import java.awt.Color;
import java.awt.Font;

public class ColoredString
{
	private String str;
	private Color clrFr;
	private Color clrBg;
	/**
	 * Null means no font of its own; the renderer then leaves its font unchanged. The
	 * three-argument constructor stores null here.
	 */
	private Font clrFont;

	public ColoredString(String s, Color f, Color b)
	{
		str = s;
		clrFr = f;
		clrBg = b;
		clrFont = null;
	}

	public ColoredString(String s, Color f, Color b, Font font)
	{
		str = s;
		clrFr = f;
		clrBg = b;
		clrFont = font;
	}

	public Color getForegroundColor()
	{
		return clrFr;
	}

	public void setForegroundColor(Color clrFr)
	{
		this.clrFr = clrFr;
	}

	public Color getBackgroundColor()
	{
		return clrBg;
	}

	public void setBackgroundColor(Color clrBg)
	{
		this.clrBg = clrBg;
	}

	public String getString()
	{
		return str;
	}

	public void setString(String str)
	{
		this.str = str;
	}

	public void setFont(Font font)
	{
		clrFont = font;
	}

	public Font getFont()
	{
		return clrFont;
	}

}
