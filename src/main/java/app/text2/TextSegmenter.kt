/*
 * Wraps a TextBreaker that spans the whole text, from 0 to its length, for the given locale.
 */
package app.text2

import java.util.Locale

class TextSegmenter(locale: Locale, text: CharSequence) {
    private val breaker = TextBreaker(text, 0, text.length, locale);
}
