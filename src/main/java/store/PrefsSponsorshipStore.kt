/*
 * Implements SponsorshipStore with a private map from string keys to EventMapper values, which
 * starts empty.
 */
package store

import data.catalog.EventMapper

class PrefsSponsorshipStore : SponsorshipStore {

    private val entries: MutableMap<String, EventMapper> = mutableMapOf()

}
