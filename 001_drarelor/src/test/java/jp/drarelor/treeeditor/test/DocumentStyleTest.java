/*
 * Checks that DocumentStyle's topic and text handle colors can each be replaced without touching
 * the other, and that each replacement sends exactly one styleUpdated event carrying the style and
 * the matching property code. runTestHandleColor is static and takes the style as a parameter, so
 * the same checks can run on a style built elsewhere.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;

import junit.framework.TestCase;

/**
 * 
 * {@link DocumentStyle}のテスト。
 * 
 */
public class DocumentStyleTest extends TestCase {
	
	public void testEditable() {
		DocumentStyle style = new DocumentStyle();
		runTestHandleColor(style);
	}

	//---------------------------------------------------------------------
	
	public static void runTestHandleColor(DocumentStyle style) {
		if (style == null) {
			throw new IllegalArgumentException();
		}
		
		DocumentStyleObserver observer = new DocumentStyleObserver();
		style.addDocumentStyleListener(observer);

		
		assertNotNull(style.getTopicHandleColor());
		assertNotNull(style.getTextHandleColor());
		// Attaching the listener and reading the colors must not fire any event.
		assertEquals(observer.getEventCount(), 0);


		// Copies are taken before the setter is called, and TreeNodeTest.equals compares them
		// afterwards, so a change to one color and no change to the other can be told apart.
		HandleColor oldTopic = style.getTopicHandleColor().copy();
		HandleColor oldText = style.getTextHandleColor().copy();
		HandleColor newTopic = oldTopic.copy();
		newTopic.setBackground1(Color.red);
		style.setTopicHandleColor(newTopic);
		// The topic color must now differ from its snapshot, while the text color must still match
		// its own.
		assertFalse(TreeNodeTest.equals(style.getTopicHandleColor(), oldTopic));
		assertTrue(TreeNodeTest.equals(style.getTextHandleColor(), oldText));
		assertEquals(style.getTopicHandleColor().getBackground1(), Color.red);
		assertEquals(observer.getEventCount(), 1);
		assertEquals(observer.getEventCode(0), DocumentStyleObserver.STYLE_UPDATED);
		assertEquals(observer.getEventParams(0)[0], style);
		assertEquals(observer.getEventParams(0)[1], Integer.valueOf(DocumentStyle.PROP_TOPIC_HANDLE_COLOR));

		// New snapshots are taken after the first change, so this step checks only the text color
		// change.
		oldTopic = style.getTopicHandleColor().copy();
		oldText = style.getTextHandleColor().copy();
		HandleColor newText = oldText.copy();
		newText.setBackground1(Color.blue);
		style.setTextHandleColor(newText);
		assertTrue(TreeNodeTest.equals(style.getTopicHandleColor(), oldTopic));
		assertFalse(TreeNodeTest.equals(style.getTextHandleColor(), oldText));
		assertEquals(style.getTextHandleColor().getBackground1(), Color.blue);
		assertEquals(observer.getEventCount(), 2);
		// The log keeps growing, so event 0 must still be the topic update and event 1 the new
		// text update with PROP_TEXT_HANDLE_COLOR.
		assertEquals(observer.getEventCode(0), DocumentStyleObserver.STYLE_UPDATED);
		assertEquals(observer.getEventParams(0)[0], style);
		assertEquals(observer.getEventParams(0)[1], Integer.valueOf(DocumentStyle.PROP_TOPIC_HANDLE_COLOR));
		assertEquals(observer.getEventCode(1), DocumentStyleObserver.STYLE_UPDATED);
		assertEquals(observer.getEventParams(1)[0], style);
		assertEquals(observer.getEventParams(1)[1], Integer.valueOf(DocumentStyle.PROP_TEXT_HANDLE_COLOR));

	}
}
