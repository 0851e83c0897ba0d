package screenkind

/** The kind of a screen module (TodayComponent.screenKind()): how NavActivity shows it. */
sealed interface ScreenKind

/** A plain screen, opened by route like the others. */
object StandardScreenKind : ScreenKind
