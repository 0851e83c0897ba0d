package app.network.http

import app.component.AppComponent

class SslPinningRegistry : AppComponent {
    /**
     * Insertion order matters: findPin returns the last matching wildcard pin in this order.
     */
    private val pins = LinkedHashSet<Pin>()

    /**
     * Registers the default pins.
     */
    override fun initialize() {
        addPin(
                createPin("*.acmeapp.example",
                        "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                        "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                        "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="
                )
        )
        // Each domain gets three hashes, so rotating one certificate still leaves matching pins.
        addPin(
                createPin("*.acme-cloud.example",
                        "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
                        "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                        "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M="
                )
        )
        addPin(
                createPin("*.acme-ca.example",
                        "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                        "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                        "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M="
                )
        )
    }

    /**
     * Find a [Pin] for a host (if it exists)
     *
     * @param hostname Name of the host to get the certificate pin for
     * @return null if no pin matches the host, otherwise the first exact match,
     * or else the last matching wildcard pin
     *
     */
    fun findPin(hostname: String): Pin? {
        // Holds the latest wildcard match; a later wildcard match replaces an earlier one.
        var seen: Pin? = null
        pins.forEach { pin ->
            if (pin.matches(hostname)) {
                // stop at the first exact match
                if (!pin.isWildcard()) return pin
                seen = pin
            }
        }
        return seen
    }

    /** Adds a pin, replacing any pin for the same hostname and moving it to the end */
    fun addPin(pin: Pin) {
        // Pins compare by hostname only, so a repeated add fails; removing and re-adding swaps in
        // the new hashes and moves the pin to the end.
        if (!pins.add(pin)) {
            pins.remove(pin)
            pins.add(pin)
        }
    }

    /** @return List of all current pins */
    fun getPins(): List<Pin> = pins.toList()

    /**
     * Create a pin for a domain name.
     *
     * @param hostname (ideally in `sub.domain.tld` format)
     * @param hashes A variable number of SHA-256 cert hashes with or without a leading `sha256/`
     * @return New configured [Pin] for given hostname
     */
    fun createPin(hostname: String, vararg hashes: String): Pin {
        // The asset file is always empty here, since Pin ignores it.
        return Pin(hostname, "", *hashes)
    }

    /**
     * SHA-256 certificate hashes pinned for a hostname
     */
    class Pin(
            /**
             * The hostname for the SSL chain that [sha256Hashes] pin. If this pin is to match any sub domains,
             * a wild-card format (e.g., '*.domain.com') should be used for [hostname]
             */
            val hostname: String,

            /**
             * Not used by this class.
             */
            assetFile: String,

            /**
             * SHA-256 hashes, with or without the sha256/ prefix; it is added where missing
             */
            vararg sha256: String) {

        /**
         * SHA-256 hashes for one or more certificates in the SSL chain, each with the sha256/ prefix
         */
        val sha256Hashes: Array<String> = sha256.map {
            // Normalises prefixes: "abc=" becomes "sha256/abc=", while "sha256/abc=" stays as it
            // is.
            if (!it.startsWith("sha256/")) {
                "sha256/$it"
            } else it
        }.toTypedArray()

        /**
         * Determine if this pin matches hostname.
         * If [hostname] is a wildcard, the host's part from its first '.' must equal the pin's domain.
         * Otherwise, perform a naive exact check for hostnames
         *
         * @param hostname Hostname to sub-domain check
         * @return true if the pin matches for current hostname, false otherwise
         */
        fun matches(hostname: String): Boolean {
            // Example: pin "*.acme.example" (length 14) against "api.acme.example": offset 3, 16 -
            // 2 = 14, and ".acme.example" matches. "a.b.acme.example" fails the length check.
            if (isWildcard()) {
                // the host from its first '.' must equal the pin's hostname without the leading '*'
                val offset = hostname.indexOf('.', 0)
                // nested subdomains are not matched
                return if (
                        (hostname.length - (offset - 1)) == this.hostname.length &&
                        hostname.regionMatches(offset, this.hostname, 1, this.hostname.length - 1, false)
                ) {
                    true
                } else false
            }
            // simple equality
            return hostname == this.hostname
        }

        /**
         * Equality and hash use hostname only; hashes don't affect set membership.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Pin

            if (hostname != other.hostname) return false

            return true
        }

        /**
         * @return true if [hostname] starts with a wild-card prefix ('*')
         */
        fun isWildcard() = hostname.startsWith("*")

        override fun hashCode(): Int {
            return hostname.hashCode()
        }
    }
}
