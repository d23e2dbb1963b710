/*
 * Builds the icon legend: each list TextView gets one line per entry, with icons drawn as
 * ImageSpans over placeholder spaces and scaled to the view's text size. The element and nine-star
 * lists take their icons straight from LunarTables id arrays. The smile icons are loaded once into
 * icons and serve both as their own list and as the trailing icon of each mansion and
 * twelve-spirit entry. Packed index tables pick which icon each of those entries gets.
 */
package com.welrovel.ChineseLunarCalendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

public final class IconLegendDialog extends AboutDialog {

	private Drawable[] icons;

	public IconLegendDialog(Context context) {
		super(context, R.string.tbl_icon_d, R.layout.tbl_icon_d);

		Resources rs = context.getResources();
        fillIconList(LunarTables.elementIds, R.id.list_element, R.array.arr_element, rs);
        fillIconList(LunarTables.starIds, R.id.list_ninestar, R.array.arr_ninestar, rs);
        
        icons = new Drawable[LunarTables.smileIds.length];
        for (int i = icons.length - 1; i >= 0; --i)
            icons[i] = rs.getDrawable(LunarTables.smileIds[i]);
        

	
        //  Fill in lists
		// arr_smile needs at least as many entries as smileIds.
		String[] labels = rs.getStringArray(R.array.arr_smile);
		
		TextView tv = (TextView) findViewById( R.id.list_smile );
		final float fontsize = tv.getTextSize();
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		
    	for (int i = 0; i < icons.length; i++) {
    		appendEntry(builder, icons[i], null, labels[i], null, fontsize);
    	}

        tv.setText(builder);
        
        int[] mansionIcons = new int[28];
    	for (int i = 0; i < mansionIcons.length; i++) {
    		// Each entry is a 2-bit field of the constant plus one, so mansion entries only use
    		// icons 1 to 4, and icons needs at least 5 elements.
    		mansionIcons[i] = (int) (9467362330411560L >> (i * 2) & 3) + 1;
    	}
        
        int[] twelveIcons = new int[12];
    	for (int i = 0; i < twelveIcons.length; i++) {
    		// Each entry is a 4-bit field, an index 0 to 15, that has to stay below icons.length.
    		twelveIcons[i] = (int) (52777417056529L >> (i * 4) & 15);
    	}
    	
        fillList(R.array.arr_mansion_symbol, R.id.list_mansion, R.array.arr_mansion_animal, 
        		icons, mansionIcons, rs);
        fillList(R.array.arr_twelvespirit_symbol, R.id.list_twelve, 0, 
        		icons, twelveIcons, rs);
	}
	
	/**
	 * Loops over the symbol array, so iconsIndices and, when descId is non-zero, the description
	 * array need at least that many entries; descId 0 leaves the description part empty.
	 */
	private void fillList(int symbolId, int listId, int descId, 
					      Drawable[] icons, int[] iconsIndices, Resources rs) {
		String[] symbols = rs.getStringArray(symbolId);
		String[] descriptions = descId == 0 ? null : rs.getStringArray(descId); 
		
		TextView tv = (TextView) findViewById( listId );
		final float fontsize = tv.getTextSize();
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		
    	for (int i = 0; i < symbols.length; i++) {
    		appendEntry(builder, null, symbols[i], (descriptions == null) ? "" : descriptions[i], 
    					icons[iconsIndices[i]], fontsize);
    	}
    	
        tv.setText(builder);
	}

	/**
	 * 
	 * @param builder	The string builder
	 * @param iconpre	The icon prepended at the beginning: denote which category the entry belongs to
	 * @param symbol	A foreign-character description: feel free to be <code>null</code> if unused
	 * @param desc		The (Chinese) description
	 * @param iconpost	The icon postpended after desc: the symbol for desc
	 * @param textSize	The text size the icons are scaled to
	 */
	private static void appendEntry(final SpannableStringBuilder builder, 
			Drawable iconpre, String symbol, String desc,
			Drawable iconpost, float textSize) {

		//  Add to sb
		
		int len = builder.length();
		// Newlines separate lines rather than ending them, and len moves past the newline so the
		// first span starts at the placeholder.
		if (len != 0) {
			builder.append( "\n" );
			len++;
		}
		
		if (iconpre != null) {
			// The space is only a placeholder; the ImageSpan over [len, len+1) draws the icon in
			// its place.
			builder.append(" ");
			
	    	// Height equals the text size and width keeps the aspect ratio: a 32×16 icon at text
	    	// size 20 becomes 40×20.
	    	iconpre.setBounds(0, 0, (int) ((float) iconpre.getIntrinsicWidth() / iconpre.getIntrinsicHeight() * textSize), (int) textSize);
			// string placeholder
    		builder.setSpan(new ImageSpan(iconpre, ImageSpan.ALIGN_BASELINE), 
    				len, len + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if (symbol != null) {
			builder.append(symbol);
		}
		
		builder.append(" = ");
		builder.append(desc);
		
		if (iconpost != null) {
			int i2_span_pos = builder.length() + 1 + 1;  //  skip the leading space and the opening parenthesis
			
			// The span covers the inner space, so the icon shows between the parentheses.
			builder.append(" ( )");
			
	    	iconpost.setBounds(0, 0, (int) ((float) iconpost.getIntrinsicWidth() / iconpost.getIntrinsicHeight() * textSize), (int) textSize);
			// string placeholder
    		builder.setSpan(new ImageSpan(iconpost, ImageSpan.ALIGN_BASELINE), 
    				i2_span_pos, i2_span_pos+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

    private void fillIconList(int[] iconIds, int listId, int strId, Resources rs) {
        String[] labels = rs.getStringArray(strId);
        
        TextView tv = (TextView) findViewById( listId );
		final float fontsize = tv.getTextSize();
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		
		for (int i = 0; i < iconIds.length; i++) {
    		// Drawables are fetched per entry here, unlike the cached smile icons; labels needs at
    		// least iconIds.length entries.
    		appendEntry(builder, rs.getDrawable(iconIds[i]), null, labels[i], null, fontsize);
        }

        tv.setText(builder);
    }
}
