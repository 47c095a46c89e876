/*
 * Static helpers for a libGDX UI: they turn a string of digits into a row of atlas images,
 * zero-pad numbers, build two-state buttons from skin drawables, and translate raw key codes into
 * positions in a key table. The table starts as null, and map iterates it directly, so
 * setKeyMapping must be called before map.
 */
package syronor.zt;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Arrays;

public class Utils {
	public static final int UP = 10, DOWN = 11, LEFT = 12, RIGHT = 13;
	public static final int LT = 14, RT = 15, LB = 16, RB = 17; 
	public static final int ENTER = 18, BACK = 19, STAR = 20, SHARP = 21;

	/**
	 * Clears grp and then adds one Image per character, using the atlas region regionName at a
	 * computed index; for example, "12:05" gives indexes 1, 2, 11, 0, 5. Any other character makes
	 * parseInt throw NumberFormatException.
	 */
	public static void stringOfDigits (HorizontalGroup grp, String s, String regionName, TextureAtlas atlas) {
		grp.clear();
		
		final int length = s.length();
		
		// s loses its first character on each pass, so substring(0, 1) is always the current
		// character; length is read beforehand because s shrinks.
		for (int i = 0; i < length; i++, s = s.substring(1)) {
			final String f = s.substring(0, 1);
			final int n;
			
			// ':' uses region 11, '-' and '/' use region 10, digits use their own value
			if (f.equals(":")) n = 11;
			else if (f.equals("-") || f.equals("/")) n = 10;
			else n = Integer.parseInt(f);
			
			grp.addActor(new Image(atlas.findRegion(regionName, n))); 
		}
	}
	
    public static String pad2(int number) {
		return padNumber(number, 2);
	}

	/**
	 * Pads on the left up to afterZero characters and leaves longer results unchanged:
	 * padNumber(7, 3) gives "007", and padNumber(1234, 2) gives "1234".
	 */
	public static String padNumber(int number, int afterZero) {
		String res = number + "";
		if (res.length()<afterZero) {
			int val = afterZero - res.length();
			for (int i = 0; i < val; i++) {
				res = "0" + res;
			}
		}
		return res;
	}
	
	public static Button makeLocalizedButton (Skin skin, String btn) {
		return makeButton(skin, btn + "_off_" + Assets.locale, btn + "_on_" + Assets.locale);
	}
	
	public static Button makeButton (Skin skin, String btn) {
		return makeButton(skin, btn + "_off", btn + "_on");
	}
	
	public static Button makeButton (Skin skin, String unpressed, String pressed) {
		Button.ButtonStyle style = new Button.ButtonStyle();
		
		style.up = skin.getDrawable(unpressed);
		style.down = skin.getDrawable(pressed);
		
		return new Button(style);
	}
	
	/**
	 * The index of a code in this array is the logical key number that map returns.
	 */
	private static int keyMapping[] = null;
	
	public static void setKeyMapping (int args[]) {
		// A null argument becomes an empty table, so map then returns -1 for every key.
		keyMapping = args == null ? new int[0] : args;
	}
	
	/**
	 * Linear search that returns the first matching index, so with duplicate codes the lowest
	 * index wins.
	 */
	public static int map (int key) {
		int i = 0;
		
		for (int k: keyMapping) {
			if (k == key) return i;
			i++;
		}
		
		return -1;
	}

	public static int clamp(int x, int min, int max)
	{
		return Math.max(min, Math.min(max, x));
	}

	public static String stringOfSymbol(char symb, int length) {
		char arr[] = new char[length];
		Arrays.fill(arr, symb);
		return new String(arr);
	}

	/**
	 * Jumps to the opposite bound instead of stopping at it: clampWrap(-1, 0, 5) gives 5 and
	 * clampWrap(6, 0, 5) gives 0, and values further out still land on that bound rather than
	 * wrapping by modulo.
	 */
	public static int clampWrap(int value, int min, int max) {
		if(value < min) value = max;
		else if(value > max) value = min;
		return value;
	}
}
