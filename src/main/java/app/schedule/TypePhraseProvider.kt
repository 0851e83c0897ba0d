/*
 * Lazy initializer for typePhrases: maps the "type_phrase" key to a new PhraseExtraDataMapper.
 */
package app.schedule

import app.schedule3.PhraseExtraDataMapper

internal object TypePhraseProvider : () -> Map<String, PhraseExtraDataMapper> {

    override fun invoke(): Map<String, PhraseExtraDataMapper> {
        return mapOf("type_phrase" to PhraseExtraDataMapper())
    }
}
