/*
 * Maps rows of the answer table to typed survey answers and back, and builds the answer_survey row
 * that carries the submitted flag. Each answer is stored as a type tag of "text", "number" or
 * "array" plus a string value. toContentValues writes that pair and toAnswer parses it back.
 * Numbers are stored as decimal text and arrays as JSON string arrays, both serialized through the
 * one shared Gson instance.
 */
package survey.data

import android.content.ContentValues
import android.database.Cursor
import app.common.toInt
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParseException
import survey.ArrayAnswer
import survey.NumberAnswer
import survey.StringAnswer
import survey.SurveyAnswer
import survey.SurveyAnswer2

private val gson: Gson = Gson()

/**
 * Reads the cursor's current row by position: column 1 is the answer id, 3 the item id, 4 the type
 * tag and 5 the value. It returns null for a null value or tag, an unknown tag, or a value that
 * fails to parse, so a caller using mapNotNull drops that row.
 */
fun Cursor.toAnswer(): SurveyAnswer<*>? {
    val itemId = getString(3)
    val answerId = getString(1)
    val value = getString(5)
    val type = getString(4)

    return if (value == null || type == null) null
    else when (type) {

        "text" -> StringAnswer(itemId, answerId, value)

        "number" -> {

            try {
                // For example, "12" becomes NumberAnswer with 12, while "1.5" or "" throws
                // NumberFormatException and the row yields null.
                NumberAnswer(itemId, answerId, value.toInt())
            } catch (e: NumberFormatException) {
                null
            }

        }

        "array" -> {
            try {

                val jArray = gson.fromJson(value, JsonArray::class.java)

                // A stored value of ["a","b"] becomes the list a, b, with each element read
                // through asString.
                val list = jArray.map { it.asString }


                ArrayAnswer(itemId, answerId, list)

            } catch (jse: JsonParseException) {
                null
            }
        }

        else -> {
            null
        }
    }

}

/**
 * Returns null for any answer subtype other than the three handled, which insertAnswer turns into
 * an error result.
 */
fun SurveyAnswer<*>.toContentValues(answerSetId: Int): ContentValues? {
    val values = ContentValues()

    when (this) {

        is StringAnswer -> {
            values.put("type", "text")
            values.put("value", value)
        }


        is NumberAnswer -> {
            values.put("type", "number")
            // Written as decimal text so toAnswer can parse it back with toInt.
            values.put("value", value.toString())
        }

        is ArrayAnswer -> {
            try {

                values.put("type", "array")
                values.put("value", gson.toJson(value))

            } catch (jse: JsonParseException) {
                // the row is still written, only without its value
            }
        }


        else -> {
            return null
        }
    }

    values.put("answer_id", answerId)
    values.put("answer_set_id", answerSetId)
    values.put("survey_item_id", surveyItemId)

    return values
}

/**
 * The submitted flag is stored as an integer through toInt, and the repository reads it back with
 * fromInt.
 */
fun SurveyAnswer2.toSurveyAnswerValues(answerSetId: Int): ContentValues {
    val values = ContentValues()

    values.put("answer_set_id", answerSetId)
    values.put("submitted", submitted.toInt())
    return values
}
