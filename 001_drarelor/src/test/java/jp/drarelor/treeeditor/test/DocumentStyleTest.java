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
		// A fresh style has no earlier changes, so the event counts below start from 0.
		DocumentStyle context = new DocumentStyle();
		runTestHandleColor(context);
	}

	//---------------------------------------------------------------------
	
	public static void runTestHandleColor(DocumentStyle context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		// The observer must be registered before any change, or the counts below will be off.
		DocumentStyleObserver observer = new DocumentStyleObserver();
		context.addDocumentStyleListener(observer);

		
		assertNotNull(context.getTopicHandleColor());
		assertNotNull(context.getTextHandleColor());
		assertEquals(observer.getEventCount(), 0);


		// Copies keep the values from before the set call, so the equality checks compare old
		// against new.
		HandleColor oldTopic = context.getTopicHandleColor().copy();
		HandleColor oldText = context.getTextHandleColor().copy();
		HandleColor newTopic = oldTopic.copy();
		newTopic.setBackground1(Color.red);
		context.setTopicHandleColor(newTopic);
		assertFalse(TreeNodeTest.equals(context.getTopicHandleColor(), oldTopic));
		assertTrue(TreeNodeTest.equals(context.getTextHandleColor(), oldText));
		assertEquals(context.getTopicHandleColor().getBackground1(), Color.red);
		assertEquals(observer.getEventCount(), 1);
		assertEquals(observer.getEventCode(0), DocumentStyleObserver.STYLE_UPDATED);
		assertEquals(observer.getEventParams(0)[0], context);
		// Setting the topic colour reports property 5; the text colour below reports 6.
		assertEquals(observer.getEventParams(0)[1], Integer.valueOf(5));

		oldTopic = context.getTopicHandleColor().copy();
		oldText = context.getTextHandleColor().copy();
		HandleColor newText = oldText.copy();
		newText.setBackground1(Color.blue);
		context.setTextHandleColor(newText);
		assertTrue(TreeNodeTest.equals(context.getTopicHandleColor(), oldTopic));
		assertFalse(TreeNodeTest.equals(context.getTextHandleColor(), oldText));
		assertEquals(context.getTextHandleColor().getBackground1(), Color.blue);
		// Events accumulate: entry 0 is still the topic change and entry 1 the text change.
		assertEquals(observer.getEventCount(), 2);
		assertEquals(observer.getEventCode(0), DocumentStyleObserver.STYLE_UPDATED);
		assertEquals(observer.getEventParams(0)[0], context);
		assertEquals(observer.getEventParams(0)[1], Integer.valueOf(5));
		assertEquals(observer.getEventCode(1), DocumentStyleObserver.STYLE_UPDATED);
		assertEquals(observer.getEventParams(1)[0], context);
		assertEquals(observer.getEventParams(1)[1], Integer.valueOf(6));

	}
}
