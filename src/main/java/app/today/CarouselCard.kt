package app.today

/**
 * A card of the today carousel: the carousel list holds identifiable items.
 */
typealias CarouselCard = IdentifiableItem
