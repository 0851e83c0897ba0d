package store

/** The schedule's sponsorship store (FilteredScheduleComponent holds one); its callers use no members of it yet. */
interface SponsorshipStore
