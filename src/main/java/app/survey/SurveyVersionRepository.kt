/*
 * Reads and writes the survey version and answer version strings in the ServiceLocator's secondary
 * store, wrapping each access in an RxJava Single or Completable. The store is touched only when a
 * returned source is subscribed, and again on each subscription, because create runs its lambda
 * per subscriber. Reads never emit null, since a missing key emits an empty string. Writes store
 * the given version as is, including null, then complete. An exception thrown by the store reaches
 * the subscriber as an error through create.
 */
package app.survey

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import com.pritelor.core.model.ServiceLocator

class SurveyVersionRepository(private val preferenceHelper: ServiceLocator) : SurveyVersionStore {

    override fun getSurveyVersion(): Single<String> {
        return Single.create { emitter -> emitSurveyVersion(emitter) }
    }

    override fun setSurveyVersion(version: String?): Completable {
        return Completable.create { emitter -> this.storeSurveyVersion(version, emitter) }
    }

    override fun setAnswerVersion(version: String?): Completable {
        return Completable.create { emitter -> this.storeAnswerVersion(version, emitter) }
    }

    override fun getAnswerVersion(): Single<String> {
        return Single.create { emitter -> emitAnswerVersion(emitter) }
    }

    @Throws(Exception::class)
    private fun emitAnswerVersion(emitter: SingleEmitter<String>) {
        val answerVersion = preferenceHelper.getSecondaryStore().getString(ANSWER_VERSION_KEY, null)
        emitter.onSuccess(answerVersion ?: "")
    }

    @Throws(Exception::class)
    private fun emitSurveyVersion(emitter: SingleEmitter<String>) {
        val surveyVersion = preferenceHelper.getSecondaryStore().getString(SURVEY_VERSION_KEY, null)
        emitter.onSuccess(surveyVersion ?: "")
    }

    @Throws(Exception::class)
    private fun storeAnswerVersion(version: String?, emitter: CompletableEmitter) {
        preferenceHelper.getSecondaryStore().putString(ANSWER_VERSION_KEY, version)
        emitter.onComplete()
    }

    @Throws(Exception::class)
    private fun storeSurveyVersion(version: String?, emitter: CompletableEmitter) {
        preferenceHelper.getSecondaryStore().putString(SURVEY_VERSION_KEY, version)
        emitter.onComplete()
    }

    companion object {
        /**
         * The two keys differ, so survey and answer versions never overwrite each other.
         */
        private const val SURVEY_VERSION_KEY: String = "com.pritelor.library.feature.surveys.data.survey.version"
        private const val ANSWER_VERSION_KEY: String = "com.pritelor.library.feature.surveys.data.answer.version"
    }

}
