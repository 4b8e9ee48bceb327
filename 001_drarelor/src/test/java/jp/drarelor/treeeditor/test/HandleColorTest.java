/*
 * Checks HandleColor in three ways. A new instance and both default factories must have all five
 * colors set. Each setter must store and return its value and reject null with
 * IllegalArgumentException. copy must carry all five values over.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;

import jp.drarelor.treeeditor.config.HandleColor;

import junit.framework.TestCase;

/**
 * 
 * {@link HandleColor}のテスト。
 * 
 */
public class HandleColorTest extends TestCase {
	
	public void testCreate() {
		HandleColor color = new HandleColor();
		assertNotNull(color.getBackground1());
		assertNotNull(color.getBackground2());
		assertNotNull(color.getBorder());
		assertNotNull(color.getFaceHighlight());
		assertNotNull(color.getFaceShadow());
		
		// Both factory defaults must meet the same non-null rule as a plain instance.
		HandleColor color1 = HandleColor.getDefaultTopicColor();
		assertNotNull(color1.getBackground1());
		assertNotNull(color1.getBackground2());
		assertNotNull(color1.getBorder());
		assertNotNull(color1.getFaceHighlight());
		assertNotNull(color1.getFaceShadow());

		HandleColor color2 = HandleColor.getDefaultTextColor();
		assertNotNull(color2.getBackground1());
		assertNotNull(color2.getBackground2());
		assertNotNull(color2.getBorder());
		assertNotNull(color2.getFaceHighlight());
		assertNotNull(color2.getFaceShadow());
		
	}
	
	public void testProperties() {
		HandleColor color = new HandleColor();
		// Each property gets a different color, so a getter that read the wrong field would fail
		// its assert.
		color.setBackground1(Color.red);
		color.setBackground2(Color.blue);
		color.setBorder(Color.yellow);
		color.setFaceHighlight(Color.white);
		color.setFaceShadow(Color.black);
		assertEquals(color.getBackground1(), Color.red);
		assertEquals(color.getBackground2(), Color.blue);
		assertEquals(color.getBorder(), Color.yellow);
		assertEquals(color.getFaceHighlight(), Color.white);
		assertEquals(color.getFaceShadow(), Color.black);
		
		// Each null case uses a fresh instance in its own try. fail() throws an error that is not
		// an IllegalArgumentException, so it escapes the catch when a setter accepts null, and one
		// missing check cannot hide another.
		try {
			HandleColor color1 = new HandleColor();
			color1.setBackground1(null);
			fail();
		}
		catch (IllegalArgumentException ex) {
		}
		try {
			HandleColor color1 = new HandleColor();
			color1.setBackground2(null);
			fail();
		}
		catch (IllegalArgumentException ex) {
		}
		try {
			HandleColor color1 = new HandleColor();
			color1.setBorder(null);
			fail();
		}
		catch (IllegalArgumentException ex) {
		}
		try {
			HandleColor color1 = new HandleColor();
			color1.setFaceHighlight(null);
			fail();
		}
		catch (IllegalArgumentException ex) {
		}
		try {
			HandleColor color1 = new HandleColor();
			color1.setFaceShadow(null);
			fail();
		}
		catch (IllegalArgumentException ex) {
		}
	}
	
	public void testCopy() {
		HandleColor color = new HandleColor();
		color.setBackground1(Color.red);
		color.setBackground2(Color.blue);
		color.setBorder(Color.yellow);
		color.setFaceHighlight(Color.white);
		color.setFaceShadow(Color.black);
		
		// The variable is replaced by the copy, so every assert below reads only from the copy.
		color = color.copy();
		assertEquals(color.getBackground1(), Color.red);
		assertEquals(color.getBackground2(), Color.blue);
		assertEquals(color.getBorder(), Color.yellow);
		assertEquals(color.getFaceHighlight(), Color.white);
		assertEquals(color.getFaceShadow(), Color.black);
		
	}
}
