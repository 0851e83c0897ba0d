package app.text

import jz.f

/**
 * Each newline becomes one space, so multi-line text shows on a single line.
 */
fun String.replaceNewlines(): String = f().replace("\n", " ")
