/*
 * Holds a word BreakIterator for the locale, set on a String copy of text from start to end. Its
 * boundaries are therefore relative to start.
 */
package app.text2

import java.text.BreakIterator
import java.util.Locale

/** Word boundaries of text[start, end) under the rules of a locale (used by TextSegmenter). */
class TextBreaker(text: CharSequence, start: Int, end: Int, locale: Locale) {
    private val iterator: BreakIterator = BreakIterator.getWordInstance(locale).apply {
        setText(text.subSequence(start, end).toString())
    }
}
