package schedule

/**
 * Key of one group of schedule items on a page, such as a day; implementations supply equality.
 */
interface PageKey
