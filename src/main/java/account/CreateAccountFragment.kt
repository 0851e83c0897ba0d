/*
 * Builds the form in code rather than from a layout. Each parsed configuration field gets a view
 * from the factory by its field type, and the views are stacked in a vertical column with the
 * submit button last. The column is wrapped in a ScrollView, so a long form scrolls.
 */
package account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import app.config2.AccessibilityStrings
import app.config2.AppConfig
import app.form.fields.FieldFactory
import app.form.fields.FormField
import com.pritelor.screen.createaccount.fieldview.BaseFieldView
import com.pritelor.screen.createaccount.fieldview.FieldViewFactoryImpl
import validation.FormFieldValidator

/**
 * The create-account screen (/create_account): a field view for each field of the event's
 * CONFIG_create_account_fields, checked by a validator of its type; submit checks every field, and
 * each shows its own error. No account service is named in the app, so a valid form goes no further.
 */
class CreateAccountFragment : Fragment() {

    /**
     * Views of the current form, kept here so the submit click can reach all of them.
     */
    private val fieldViews = mutableListOf<BaseFieldView<Any?>>()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val form = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val fields = FieldFactory().parseFields(AppConfig.getCreateAccountFields()) as List<FormField<Any?>>
        val viewFactory = FieldViewFactoryImpl(requireContext())
        // Cleared because onCreateView runs again whenever the view is recreated; without it,
        // submit would also validate the views of the discarded form.
        fieldViews.clear()
        for (field in fields) {
            val view = viewFactory.createFieldView(field.type) as BaseFieldView<Any?>
            // The partner is the first field whose key equals this field's confirmKey, or null
            // when no field matches.
            view.bindField(field, FormFieldValidator(field.type, fields.firstOrNull { it.key == field.confirmKey }))
            fieldViews.add(view)
            form.addView(view)
        }
        form.addView(Button(requireContext()).apply {
            text = AccessibilityStrings.createAccountSubmitButtonTitle()
            // forEach calls validateField on every view without stopping at a failure, so every
            // invalid field shows its error at the same time.
            setOnClickListener { fieldViews.forEach { it.validateField() } }
        })
        return ScrollView(requireContext()).apply { addView(form) }
    }
}
