/*
 * Checks that IntegerField and ObjectField survive a Parcel round trip: each test writes a field,
 * rewinds the parcel and reads it back through the class's CREATOR, comparing the required flag,
 * key, hint, minimum length, value and type.
 */
package app.form.fields

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormFieldParcelTest {
    @Test
    fun integerFieldSurvivesAParcelRoundTrip() {
        val field = IntegerField(FormField.FieldType.number).apply {
            isRequired = true; key = "age"; hintText = "Age"; minLength = 1; value = 42
        }
        val parcel = Parcel.obtain()
        field.writeToParcel(parcel, 0)
        // Rewinding is needed because reading starts at the current data position, which writing
        // left at the end.
        parcel.setDataPosition(0)
        val back = IntegerField.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(true, "age", "Age", 1, 42, FormField.FieldType.number, ""),
            listOf(back.isRequired, back.key, back.hintText, back.minLength, back.value, back.type, back.confirmKey))
    }

    @Test
    fun objectFieldSurvivesAParcelRoundTrip() {
        val field = ObjectField(FormField.FieldType.password).apply {
            isRequired = true; key = "password"; hintText = "Password"; minLength = 6; value = credentials.Option("secret", "secret2")
        }
        val parcel = Parcel.obtain()
        field.writeToParcel(parcel, 0)
        // A string written after the field is read back last, so "next" matches only if the
        // field's reader consumed exactly the bytes its writer wrote.
        parcel.writeString("next")
        parcel.setDataPosition(0)
        val back = ObjectField.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(true, "password", "Password", 6, credentials.Option("secret", "secret2"), FormField.FieldType.password, "next"),
            listOf(back.isRequired, back.key, back.hintText, back.minLength, back.value, back.type, parcel.readString()))
    }
}
