/*
 * Holds a column's display formatting: alignment, font name, size, style, digits after the decimal
 * point, notation and a molecular-formula flag. The text form written by toString has seven
 * comma-separated fields, and the string constructor reads six or seven. The style is kept both as
 * a "::"-joined string and as a list; setStyle edits the list and rebuilds the string. equals and
 * hashCode use the string, not the list. Defaults are handed out as copies of two shared
 * templates.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.CACheException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FormattingAttrs
{
    private int alignment;
    private String font;
    private int size;
    /**
     * Tokens of the style string. StringTokenizer treats each ':' as a separator, so
     * "Bold::Italic" and "Bold:Italic" both give [Bold, Italic].
     */
    private List styles;
    /**
     * Both constructors overwrite this initial value.
     */
    private int digitsAfterDecimal = 3;
    private int notation;
    private int molecularFormula;

    private String style;
    public static final String ALIGNMENT = "alignment";
    public static final String FONT = "font";
    public static final String SIZE = "size";
    public static final String STYLE = "style";
    
    public static final String MOLECULARSTYLE = "MolecularFormula";
    public static final String DIGITS_AFTER_DECIMAL = "digitsAfterDecimal";
    public static final String NOTATION = "notation";

    /**
     * dataType codes accepted by getDefaultFormattingAttrs.
     */
    public static final int NUMERIC = 0;
    public static final int STRING = 1;

    /**
     * Values for notation.
     */
    public static final int NORMAL = 0;
    public static final int SCIENTIFIC = 1;
    
    public static final int NOMOLECULARFORMULA = 0;
    public static final int MOLECULARFORMULA = 1;
    
    
    /**
     * The two templates differ only in alignment, 2 versus 0. Callers receive copies, so their
     * setters never change a template.
     */
    private static FormattingAttrs NUMERIC_ATTRS = new FormattingAttrs( 2,
                                                        "Helvetica",
                                                        12,
                                                        "Normal",
                                                        3,
                                                        0, 
                                                        0);
    private static FormattingAttrs STRING_ATTRS = new FormattingAttrs( 0,
                                                        "Helvetica",
                                                        12,
                                                        "Normal",
                                                        3,
                                                        0,
                                                        0);

    public FormattingAttrs( int alignment, String font, int size, String style, int digits, int notation, int molecularFormula)
    {
        this.alignment = alignment;
        this.font = font;
        this.size = size;
        this.style = style;
        initializeStyles(this.style);
        digitsAfterDecimal = digits;
        this.notation = notation;
        this.molecularFormula = molecularFormula;
    }

    public FormattingAttrs( String attrs )
    {
        // Consecutive commas yield no empty token, and a comma inside the font name adds a token,
        // so either shifts the count. "2,Helvetica,12,Normal,3,0,1" gives 7 tokens and sets
        // molecularFormula to 1.
        StringTokenizer strings = new StringTokenizer(attrs, ",");
        int tokenCount = strings.countTokens();
        if(tokenCount != 6 && tokenCount != 7)
        {
            throw new CACheException("Incorrect number of tokens. Expected 6 or 7, but got "+tokenCount);
        }
        
        String[] s = new String[tokenCount];
        int counter = 0;
        while( strings.hasMoreTokens() )
        {
            s[counter++] = strings.nextToken();
        }
        // A non-numeric numeric field throws NumberFormatException out of the constructor.
        alignment = Integer.parseInt(s[0]);
        font = s[1];
        size = Integer.parseInt(s[2]);
        style = s[3];
        initializeStyles(style);
        digitsAfterDecimal = Integer.parseInt(s[4]);
        this.notation = Integer.parseInt(s[5]);
        // With six tokens molecularFormula stays at 0. A seventh value other than 1 also becomes
        // 0.
        if (tokenCount == 7)
        {
        	int val = Integer.parseInt(s[6]);
        	if (val == MOLECULARFORMULA)
        	{
        		this.molecularFormula = MOLECULARFORMULA;
        	}
        	else
        	{
        		this.molecularFormula = NOMOLECULARFORMULA;
        	}
        }
        
    }
    
    private void initializeStyles (String style)
    {
    	styles = new ArrayList<Object>();
    	StringTokenizer tok = new StringTokenizer(style, "::");
    	while (tok.hasMoreTokens()) {
    	    styles.add(tok.nextToken());
    	}
    }
    
    private String stylesToString ()
    {
    	StringBuffer strbuf = new StringBuffer();
    	if (!styles.isEmpty() && styles.get(0) != null) {
    		strbuf.append(styles.get(0));
    	}
    	
    	// Rejoins the list with "::", the inverse of initializeStyles for names without ':'; an
    	// empty list gives "".
    	for (int i=1;i<styles.size(); i++) 
    	{
        	String s = (String) styles.get(i);
    		strbuf.append("::").append(s);
    	}
    	return strbuf.toString();
    }

    public int getAlignment()
    {
        return alignment;
    }

    public void setAlignment( int alignment )
    {
        this.alignment = alignment;
    }

    public String getFont()
    {
        return font;
    }

    public void setFont( String font )
    {
        this.font = font;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize( int size )
    {
        this.size = size;
    }

    public String getStyle()
    {
        return style;
    }

    /**
     * STYLE names like "Bold", "Italic", "Normal" should be supplied
     * as argument.
     * Setting a style that is already present removes it.
     * Setting normal removes all styles.
     * Setting e.g.Italic removes Normal if it is there, then adds Italic
     * @param style A style name such as "Bold", "Italic" or "Normal"
     */
    public void setStyle( String style )
    {
    	// Works as a toggle. From "Normal", setStyle("Bold") gives "Bold", then "Italic" gives
    	// "Bold::Italic", then "Bold" gives "Italic", and "Normal" gives "Normal". A name already
    	// present, Normal included, is removed, and an emptied list falls to the else branch on
    	// the next call.
    	if (styles != null && styles.size() > 0) {
        	if (styles.contains(style)) {
        		styles.remove(style);
        	} else if (style.equals("Normal")) {
        		this.style = style;
        		initializeStyles(this.style);
        	} else {
        		styles.remove("Normal");
        		styles.add(style);
        	}
    	} else {
    		this.style = style;
    		initializeStyles(this.style);
    	}
    	this.style = stylesToString();
    }

    public int getDigitsAfterDecimal()
    {
        return digitsAfterDecimal;
    }

    public void setDigitsAfterDecimal( int digitsAfterDecimal )
    {
        this.digitsAfterDecimal = digitsAfterDecimal;
    }

    public int getNotation()
    {
        return notation;
    }

    public void setNotation( int notation )
    {
        this.notation = notation;
    }

    public int getMolecularFormula()
    {
        return molecularFormula;
    }

    public void setMolecularFormula( int molecularFormula )
    {
        this.molecularFormula = molecularFormula;
    }

    
    public FormattingAttrs copy()
    {
        // The copy rebuilds its own styles list from the style string, so the two objects share no
        // list.
        return new FormattingAttrs( alignment, font, size, style, digitsAfterDecimal, notation, molecularFormula);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append(alignment).append(",").append(font).append(",").append(size).append(",").append(style).append(",")
            .append(digitsAfterDecimal).append(",").append(notation).append(",").append(molecularFormula);
        return result.toString();
    }

    public static FormattingAttrs getDefaultFormattingAttrs( int dataType)
    {
        switch( dataType )
        {
        case NUMERIC: return NUMERIC_ATTRS.copy();
        case STRING: return STRING_ATTRS.copy();
        // Unknown type codes fall back to the string defaults.
        default: return STRING_ATTRS.copy();
        }
    }

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FormattingAttrs)) return false;

		final FormattingAttrs formattingAttrs = (FormattingAttrs) o;

		if (alignment != formattingAttrs.alignment) return false;
		if (digitsAfterDecimal != formattingAttrs.digitsAfterDecimal) return false;
		if (molecularFormula != formattingAttrs.molecularFormula) return false;
		if (notation != formattingAttrs.notation) return false;
		if (size != formattingAttrs.size) return false;
		if (font != null ? !font.equals(formattingAttrs.font) : formattingAttrs.font != null) return false;
		// Compares the style string, so the order matters: "Bold::Italic" is not equal to
		// "Italic::Bold".
		if (style != null ? !style.equals(formattingAttrs.style) : formattingAttrs.style != null) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = alignment;
		// Mixes the same seven fields that equals compares, which keeps equal objects' hashes the
		// same.
		result = 29 * result + (font != null ? font.hashCode() : 0);
		result = 29 * result + size;
		result = 29 * result + (style != null ? style.hashCode() : 0);
		result = 29 * result + digitsAfterDecimal;
		result = 29 * result + notation;
		result = 29 * result + molecularFormula;
		return result;
	}
}
