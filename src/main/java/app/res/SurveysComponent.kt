/*
 * Builds and caches the survey object graph: an encrypted database published through a
 * BehaviorSubject, one HTTP client, local and remote repositories, and the services that
 * SurveysComponentApi hands out. initialize, onClear and the logout event each reopen the
 * database. The @Subscribe handlers react to login and sync completion once the component is on
 * the event bus. Repositories are lazy, so each is built once and then shared by every service
 * made afterwards.
 */
package app.res

import android.content.Context
import app.content.ModelBootstrap
import app.sync.AttendeeSyncManager
import app.extensions.getAppComponent2
import app.favorites.EncryptedDatabaseManager
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import app.survey.AppHeaderInterceptor
import app.survey.SurveyVersionRepository
import app.survey.sync.RetrofitSurveyAnswersRepository
import app.survey2.RemoteSurveyRepository
import app.util.Logger
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.ServiceLocator
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.squareup.otto.Subscribe
import http.interceptors.ApiClient
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient
import session.UserManager
import survey.SurveyRepository
import survey.SurveyRepositoryImpl
import survey.answer.AnswerSubmitter
import survey.answer.AnswerSubmitterImpl
import survey.answer.AnswerTransformer
import survey.data.AnswerRepository
import of.CompositeSurveyRouter
import of.SurveyRouter
import survey.sqlite.SurveyDbRepository
import app.survey.submit.SubmitDTOTransformer
import app.survey.submit.SubmitSurveyUseCase
import app.survey.submit.SurveySubmitUseCaseImpl
import survey2.DefaultSurveyRepository
import survey2.SurveyItemMapper
import survey2.SurveyRepository as SurveySource
import survey4.SurveyErrorSource
import survey4.SurveyErrors
import survey4.SurveyLinkLoader
import survey4.SurveyLinkLoaderImpl
import survey4.SurveyItemMapper as SurveyLinkMapper
import survey4.SurveySync

open class SurveysComponent(private val context: Context, private val product: ProductCore) :
  SurveysComponentApi,
  ModelBootstrap.ClearListener {

  /**
   * Open an sqlcipher database to be passed to our datasources
   */
  private fun initDatabase() {
    // Opening runs on the io scheduler. The tables are registered before the database is read, and
    // foreign keys are enabled before it is published. A failure is only logged, so the subject
    // keeps the previous database.
    Single.create<SQLiteDatabase> {
      // Register the survey tables before opening the database
      val databaseManager = EncryptedDatabaseManager.getInstance()
      databaseManager.registerTable(SurveyTable)
      databaseManager.registerTable(SurveyItemTable)
      databaseManager.registerTable(LinkTable)
      databaseManager.registerTable(AnswerSetTable)
      databaseManager.registerTable(AnswerSurveyTable)
      databaseManager.registerTable(AnswerTable)
      val database = databaseManager.database
      database.execSQL("PRAGMA foreign_keys=ON;");
      it.onSuccess(database)
    }
        .subscribeOn(Schedulers.io())
        .subscribe({ databaseSubject.onNext(it) }, { Logger.debug(TAG, it.message) })
    // These removals run on the calling thread right after subscribing, so they can finish before
    // the database opens.
    getEventStore().getSecondaryStore().remove("com.pritelor.library.feature.surveys.data.survey.version")
    getEventStore().getSecondaryStore().remove("com.pritelor.library.feature.surveys.data.answer.version")
  }

  /**
   * Repositories receive the subject, not a database. Each reopen therefore reaches them, and late
   * subscribers get the most recent database.
   */
  private val databaseSubject = BehaviorSubject.create<SQLiteDatabase>()

  /**
   * The client is built once, with certificate pinning plus access token and refresh token
   * handling tied to the user manager.
   */
  private val apiClient: Lazy<OkHttpClient> = lazy {
    val appInfoProvider = getAppComponent2(product, AppInfoProvider::class)
    val userManager = getAppComponent2(product, UserManager::class)
    ApiClient.Builder()
        .withCertificatePinning()
        .withAppHeaders(appInfoProvider)
        .withAccessTokenInterceptor(userManager)
        .withRefreshTokenInterceptor(userManager, appInfoProvider)
        .createClientBuilder()
        .addInterceptor(AppHeaderInterceptor(appInfoProvider))
        .build()
  }

  private val surveyStore: Lazy<SurveyDbRepository> = lazy { SurveyDbRepository(databaseSubject, SurveyItemMapper()) }

  /**
   * createConfig() is read only when the lazy runs, so a later base URL change does not reach a
   * repository that already exists.
   */
  private val answerRepository: Lazy<RemoteSurveyRepository> = lazy { RemoteSurveyRepository(SurveyItemMapper(), apiClient.value, createConfig().getBaseUrl()) }

  /**
   * This repository and surveySyncer share one SurveyVersionRepository and one sync flag.
   */
  private val surveyRepository: Lazy<DefaultSurveyRepository> = lazy {
    DefaultSurveyRepository(surveyStore.value, answerRepository.value, getSurveyDataSource(), createConfig().getSyncEnabled())
  }

  private val surveyLocalSource: Lazy<AnswerRepository> = lazy { AnswerRepository(databaseSubject) }

  private val surveyRemoteSource: Lazy<RetrofitSurveyAnswersRepository> = lazy { RetrofitSurveyAnswersRepository(apiClient.value, createConfig().getBaseUrl()) }

  private val surveySyncer: Lazy<SurveyRepositoryImpl> = lazy {
    SurveyRepositoryImpl(surveyLocalSource.value, surveyRemoteSource.value, getSurveyDataSource(), createConfig().getSyncEnabled())
  }

  /**
   * A new SurveyErrorSource is made on each call, but it wraps the cached repositories through the
   * two open accessors.
   */
  override fun surveyErrors(): SurveyErrors = SurveyErrorSource(surveySource(), surveySyncRepository())

  open fun surveySource(): SurveySource = surveyRepository.value

  /**
   * submitSurveyUseCase, createSurveyLinkLoader and answerSubmitter read surveySyncer directly, so
   * overriding this accessor does not change them.
   */
  open fun surveySyncRepository(): SurveyRepository = surveySyncer.value

  /**
   * Returns survey UseCase
   */
  override fun submitSurveyUseCase(): SubmitSurveyUseCase = SurveySubmitUseCaseImpl(
      surveyErrors(),
      surveySyncer.value,
      SubmitDTOTransformer()
  )

  @Suppress("unused")
  @Subscribe
  fun onAttendeeLogin(event: AttendeeSyncManager.UserLoggedInEvent) {
    // Subscribes on io and discards every emitted item. Errors are logged only at debug level.
    surveyErrors()
        .errorStream()
        .subscribeOn(Schedulers.io())
        .subscribe({ }, { Logger.debug(TAG, it.message) })
  }

  @Suppress("unused")
  @Subscribe
  fun onAttendeeSyncAllData(event: AttendeeSyncManager.SyncCompletedEvent) {
    // Each value emitted here carries a reason and is logged as a failed background sync.
    createSurveySync()
        .syncSurveys()
        .observeOn(Schedulers.io())
        .subscribe {
          Logger.error(TAG, "Survey background sync failed: ${it.reason}")
        }
  }

  /**
   * Every call creates a new SurveySync with a fresh config.
   */
  open fun createSurveySync() = SurveySync(surveyErrors(), createConfig())

  open fun createConfig(): SurveysConfig = DefaultSurveysConfig(context)

  open fun createSurveyLinkLoader(): SurveyLinkLoader = SurveyLinkLoaderImpl(surveyRepository.value, surveySyncer.value, SurveyLinkMapper())

  override fun surveyRouter(): SurveyRouter = CompositeSurveyRouter(createSurveyLinkLoader())

  override fun answerSubmitter(): AnswerSubmitter = AnswerSubmitterImpl(surveySyncer.value, AnswerTransformer())

  /**
   * A model clear reopens the database and publishes it to the subject.
   */
  override fun onClear() {
    initDatabase()
  }

  override fun initialize() {
    initDatabase()
  }

  @Subscribe
  fun onAttendeeLogout(event: AttendeeSyncManager.LogoutCompletedEvent) {
    initDatabase()
  }

  /**
   * This component owns the ServiceLocator. The key removals in initDatabase and the version
   * repository use the same instance.
   */
  private val eventStore: Lazy<ServiceLocator> = lazy { ServiceLocator() }

  private fun getEventStore() = eventStore.value

  private val surveyDataSource = lazy { SurveyVersionRepository(getEventStore()) }

  private fun getSurveyDataSource() = surveyDataSource.value

  companion object {
    private const val TAG = "DefaultSurveysComponent"
  }
}
