/*
 * Converts survey answers to and from JSON shaped as an item id plus an answer object holding its
 * own id and values. Deserializing picks the answer class from the shape of values: an array gives
 * ArrayAnswer of strings, a number gives NumberAnswer, and any other primitive gives StringAnswer.
 * Null or missing values, a missing or non-object answer, or an empty object give null.
 * Serializing writes the same shape and leaves the answer id and value to the context.
 */
package app.survey.sync

import survey.ArrayAnswer
import survey.NumberAnswer
import survey.StringAnswer
import survey.SurveyAnswer

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class SurveyAnswerTypeAdapter : JsonDeserializer<SurveyAnswer<*>>, JsonSerializer<SurveyAnswer<*>> {

    private val idKey = "id"
    private val answerKey = "answer"
    private val valuesKey = "values"

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SurveyAnswer<*>? {
        var answer: SurveyAnswer<*>? = null

        if (json is JsonObject && json.size() > 0) {
            val surveyId = json[idKey].asString
            val jsonElement = json[answerKey]

            if (jsonElement is JsonObject) {
                val id = jsonElement[idKey].asString
                val value = jsonElement[valuesKey]

                answer = when {
                    value is JsonArray -> {
                        parseValues(surveyId, id, value)
                    }
                    value is JsonPrimitive -> {
                        parseSingle(surveyId, id, value)
                    }
                    value is JsonNull -> {
                        null
                    }
                    else -> null
                }
            }
        }

        return answer
    }

    override fun serialize(src: SurveyAnswer<*>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return JsonObject().apply {
            addProperty(idKey, src.surveyItemId)
            val answer = JsonObject().apply {
                add(idKey, context.serialize(src.answerId))
                add(valuesKey, context.serialize(src.value))
            }
            add(answerKey, answer)
        }
    }

    private fun parseValues(surveyItemId: String, answerId: String, value: JsonArray): SurveyAnswer<*> {
        // Each element is read with asString, so [1, "a"] becomes ["1", "a"].
        return ArrayAnswer(surveyItemId, answerId, value.asJsonArray.map { it.asString })
    }

    private fun parseSingle(surveyItemId: String, answerId: String, value: JsonPrimitive): SurveyAnswer<*> {
        return when {
            // asInt drops any fraction, so 2.7 becomes 2. Booleans fall through to StringAnswer,
            // so true becomes "true".
            value.isNumber -> NumberAnswer(surveyItemId, answerId, value.asInt)
            else -> StringAnswer(surveyItemId, answerId, value.asString)
        }
    }
}
