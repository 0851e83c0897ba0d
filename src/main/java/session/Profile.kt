/*
 * Mutable, nullable profile fields that the session code reads and writes.
 */
package session

interface Profile {
    var firstName: String?
    var lastName: String?
    var pictureUrl: String?
    var pictureBigUrl: String?
    var name: String?
    var email: String?
    var data: Map<String, String>?
    var active: Boolean?
    var displayType: String?
}
