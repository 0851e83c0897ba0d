/*
 * Robolectric test of the create-account form. It opens the route behind the terms rule and finds
 * the email field, the password field and the submit button by their position in the form. It then
 * checks that one submit sets a separate error on each invalid field and that a valid resubmit
 * clears both errors.
 */
package account

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import app.config2.AccessibilityStrings
import com.google.android.material.textfield.TextInputLayout
import com.pritelor.screen.createaccount.fieldview.EmailFieldView
import com.pritelor.screen.createaccount.fieldview.PasswordFieldView
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.ViewIds

/**
 * Create account: the /create_account screen shows the event's account fields; submit marks each
 * field that does not validate with its own error, and clears them once the input is valid.
 */
@RunWith(RobolectricTestRunner::class)
class CreateAccountJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun submitMarksEachInvalidFieldUntilTheInputIsValid() {
        val screen = ProgramStart.route("/create_account", null)
        // The form is taken as the ScrollView's first child, with email first, password second and
        // the button last, so the test depends on that layout order.
        val form = (ProgramStart.fragment(screen, CreateAccountFragment::class.java).requireView() as ScrollView).getChildAt(0) as ViewGroup
        val email = form.getChildAt(0) as EmailFieldView
        val password = form.getChildAt(1) as PasswordFieldView
        val submit = form.getChildAt(form.childCount - 1) as Button
        // The password error is read from the TextInputLayout inside the password view, not from
        // the view itself.
        val passwordLayout = password.findViewById<TextInputLayout>(ViewIds.edittext_layout)

        email.findViewById<EditText>(ViewIds.edittext_email).setText("not-an-email")
        password.findViewById<EditText>(ViewIds.edittext_password).setText("secret1")
        // The confirmation differs from the password, which should produce the mismatch error
        // alongside the email-format error.
        password.findViewById<EditText>(ViewIds.confirm).setText("secret2")
        submit.performClick()
        assertEquals(AccessibilityStrings.createAccountEmailInvalidFormatMessage(), email.error?.toString())
        assertEquals(AccessibilityStrings.createAccountPasswordsMismatchMessage(), passwordLayout.error?.toString())

        email.findViewById<EditText>(ViewIds.edittext_email).setText("ada@example.org")
        // Only the email and the confirmation are changed; the password keeps its first value, so
        // the two now match.
        password.findViewById<EditText>(ViewIds.confirm).setText("secret1")
        submit.performClick()
        assertNull(email.error)
        assertNull(passwordLayout.error)
    }
}
