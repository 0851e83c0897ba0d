/*
 * Renders ul, ol and li tags, which Html.fromHtml passes to this handler, as indented list spans.
 * The handler keeps a stack of open list tags and, for each open ol, a running item number.
 * Opening an li drops a zero-length marker span at the current end of the output, and ordered
 * items also get their number text. Closing the li finds the last marker of that kind, removes it,
 * and spans the item's text with margin and bullet spans. Each closing tag must match an earlier
 * opening tag, because both stacks are kept in step only by that pairing.
 */
package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import app.util.Logger;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    /**
     * Never attached to text; it is used only to read a bullet's leading margin when working out
     * nested bullet offsets.
     */
    private static final BulletSpan BULLET_SPAN = new BulletSpan(10);
    /**
     * Names of the open ul and ol tags, innermost on top; its size is the nesting depth used for
     * indentation.
     */
    Stack<String> tagStack = new Stack<String>();
    /**
     * Holds one counter per open ol, holding the number the next item of that list will show.
     */
    Stack<Integer> orderStack = new Stack<Integer>();

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output,
                          final XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                tagStack.push(tag);
            } else {
                tagStack.pop();
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                tagStack.push(tag);
                // Numbering of every ordered list starts at 1.
                orderStack.push(1);
            } else {
                tagStack.pop();
                orderStack.pop();
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // Starts each item on its own line unless the output is empty or already ends in a
                // newline.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                // An li outside any ul or ol gets no list marker.
                String parentTag = tagStack.isEmpty() ? "" : tagStack.peek();
                if (parentTag.equalsIgnoreCase("ol")) {
                    // The marker goes in before the number text, so the span applied at closing
                    // also covers the "1. " prefix.
                    markSpan(output, new OrderedItemMarker());
                    output.append(orderStack.peek().toString()).append(". ");
                    // Increments the innermost list's counter by replacing the top entry.
                    orderStack.push(orderStack.pop() + 1);
                } else if (parentTag.equalsIgnoreCase("ul")) {
                    markSpan(output, new UnorderedItemMarker());
                }
            } else if (!tagStack.isEmpty()) {
                if (tagStack.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // Nested BulletSpans increases distance between BULLET_SPAN and text, so we must prevent it.
                    int bmargin = 10;
                    
                    // Depth counts both ul and ol. At depth 1 the bullet gap stays 10. Deeper, the
                    // standard bullet margin is taken off, and past depth 2 another 20 per extra
                    // level, which offsets the outer indent.
                    if (tagStack.size() > 1) {
	                    bmargin = 10 - BULLET_SPAN.getLeadingMargin(true);
	                    if (tagStack.size() > 2) {
	                        bmargin -= (tagStack.size() - 2) * 20;
	                    }
                    }
                    BulletSpan bstart = new BulletSpan(bmargin);

                    // The indent grows 20 per level: depth 1 gives 0 and depth 3 gives 40.
                    applySpan(output, UnorderedItemMarker.class, new LeadingMarginSpan.Standard((tagStack.size()-1) * 20), bstart);
                } else if (tagStack.peek().equalsIgnoreCase("ol")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    int numberMargin = (tagStack.size()-1) * 20;
                    // For any depth of 2 or more this leaves 20. For example, depth 3 gives 40 -
                    // 20 = 20, so nested numbers indent only one step.
                    if (tagStack.size() > 2) numberMargin -= (tagStack.size() - 2) * 20;
                    applySpan(output, OrderedItemMarker.class,  new LeadingMarginSpan.Standard(numberMargin));
                }
            }
        } else if (opening) {
            // Other tags are left to the default parsing; only their opening is logged.
            Logger.debug("TagHandler", "Found an unsupported tag " + tag);
        }
    }

    private static void markSpan(Editable output, Object markerSpan) {
        int len = output.length();
        // A zero-length SPAN_MARK_MARK span records where the item's text begins while more text
        // is appended after it.
        output.setSpan(markerSpan, len, len, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Spans the text from the last marker of markerClass to the current end with every given span,
     * then drops the marker. An item with no text, where start equals the end, gets no spans.
     */
    private static void applySpan(Editable output, Class<?> markerClass, Object... objects) {
        int len = output.length();
        Object obj = findLastSpan(output, markerClass);
        int where = output.getSpanStart(obj);
        output.removeSpan(obj);
        if (where != len) {
            for (Object span : objects) {
                output.setSpan(span, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns the last element that getSpans reports for the given kind, or null when there is
     * none.
     */
    private static Object findLastSpan(Spanned text, Class<?> kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) return null;
        return objs[objs.length - 1];
    }

    /**
     * These two empty marker types let closing tags find only markers of their own list kind.
     */
    private static class OrderedItemMarker {
    }

    private static class UnorderedItemMarker {
    }
}
