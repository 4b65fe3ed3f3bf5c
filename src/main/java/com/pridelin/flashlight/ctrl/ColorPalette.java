/*
 * Holds seven int colors; the picker dialog paints slot N onto swatch N.
 */
package com.pridelin.flashlight.ctrl;

public class ColorPalette {
	
	public int colorSlot1;
	
	public int colorSlot2;
	
	public int colorSlot3;
	
	public int colorSlot4;
	
	public int colorSlot5;
	
	public int colorSlot6;
	
	public int colorSlot7;

	public ColorPalette() {
	}
}
