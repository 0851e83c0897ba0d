/*
 * Generates short random strings from digits and upper- and lower-case letters using SecureRandom.
 */
package oauth

import java.security.SecureRandom

class StateGenerator {
    private var state: String? = null

    fun generateState(): String {
        val random = SecureRandom()
        val sb = StringBuilder(6)
        // 0..5 is inclusive, giving six characters, each drawn from 62 symbols.
        for (i in 0..5) {
            val randomIndex = random.nextInt(CHARS_RANDOM.length)
            sb.append(CHARS_RANDOM[randomIndex])
        }

        return sb.toString().also { state = it }
    }

    companion object {
        private const val CHARS_RANDOM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
    }
}
