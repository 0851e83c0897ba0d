/*
 * Lists six image layout variants, beginning with DEFAULT, as plain enum constants.
 */
package app.model;

public enum ImageLayout {
    DEFAULT,
    NORMAL,
    WIDE,
    WIDE_XL,
    TITLE,
    CENTERED
}
