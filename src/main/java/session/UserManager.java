/*
 * Keeps the in-memory User (profile, roles, auth sessions) under this object's monitor and
 * persists its parts to SyncPrefs preferences, the app database and a role store. initialize
 * restores a session from preferences on the executor and registers for bus events. Each mutating
 * method copies the current User into a SessionDraft, builds a new User with one part replaced and
 * then writes that part to storage. Role updates run on the RxJava io scheduler and post a
 * UserChangedEvent when they complete. clearSession drops the state and disposes any pending role
 * uploads.
 */
package session;

import android.content.ContentValues;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.RoleTable;

import app.access.DatabaseAccess;
import app.component.AppComponent;
import app.content.Attendee;
import app.database2.Database;
import app.favorites.EncryptedDatabaseManager;
import app.pushtags2.PushTagService;
import app.setup.AppServices;
import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;
import app.util.AppUtils;
import app.util.HashUtil;
import app.util.Logger;

import features.AccountProvider;

import app.bus.EventBus;

import events.UserChangedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Manages interaction with the user session.
 */
public class UserManager implements AppComponent {

  /**
   * Factories for the role store and push tag service, passed in through the package-private
   * constructor so they can be replaced.
   */
  static class Providers {
    /**
     * The RoleTable is registered on the encrypted database before its handle is taken and wrapped
     * in a SqlCipherRoleStore.
     */
    RoleStore createDatabase() {
      EncryptedDatabaseManager db = EncryptedDatabaseManager.getInstance();
      db.registerTable(new RoleTable());
      SQLiteDatabase database = db.getDatabase();
      return new SqlCipherRoleStore(database);
    }

    /**
     * The push tag service is the AccountProvider's feature flags object.
     */
    PushTagService createStore() {
      AccountProvider account = ProductCore.getInstance().getComponent(AccountProvider.class);
      return account.getFeatureFlags();
    }
  }

  /**
   * Lets a method replace one part of a User and carry the others over; with no current User it
   * supplies a null profile, an empty role list and an empty credential set.
   */
  private static class SessionDraft {
    private Profile profile = null;
    private List<Role> attendees = new ArrayList<>();
    private Set<AuthSession> credentials = new HashSet<>();

    /**
     * Takes whatever the User's getters return; a null user leaves the defaults in place.
     */
    SessionDraft copyFrom(User user) {
      if (user != null) {
        this.profile = user.getProfile();
        this.attendees = user.getRoles();
        this.credentials = user.getAccounts();
      }
      return this;
    }
  }

  private final Providers providers;
  private final javax.inject.Provider<DatabaseAccess> storeProvider;
  /**
   * Holds role-upload subscriptions so clearSession can dispose of them.
   */
  private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
  private final ExecutorService executor;

  /**
   * Created lazily by uploadProfile and restoreSession, and replaced when an attendee logs out.
   */
  private RoleStore database;
  /**
   * Guarded by this object's monitor; read through currentState.
   */
  private User state;

  /**
   * Creates a new UserManager.
   *
   */
  public UserManager() {
    // Wires the default providers, the disk executor and createUserStore as the database access
    // source.
    this(
        new Providers(),
        AppExecutors.getDisk().getExecutorService(),
        UserManager::createUserStore
    );
  }

  /**
   * Package-private so collaborators can be supplied directly.
   */
  UserManager(Providers providers, ExecutorService executor, javax.inject.Provider<DatabaseAccess> storeProvider) {
    this.providers = providers;
    this.executor = executor;
    this.storeProvider = storeProvider;
  }

  /**
   * Restoring the session is submitted to the executor, so state can still be null right after
   * this returns.
   */
  @Override
  public void initialize() {
    reloadSessionAsync();
    EventBus.register(this);
  }

  /**
   * Returns a Profile that combines the information from an existing profile with
   * new information from the second set.
   *
   * @param existing the existing profile
   * @param updated the updated profile
   */
  public Profile mergeProfile(Profile existing, Profile updated) {
    // Exit early when the values are the same
    if (existing.equals(updated)) {
      // existing must not be null; when the two are equal, it is returned unchanged.
      return existing;
    }
    final String firstName = updated.getFirstName();
    final String lastName = updated.getLastName();
    final String pictureUrl = updated.getPictureUrl();
    final String pictureBigUrl = updated.getPictureBigUrl();
    final String email = updated.getEmail();
    final Map<String, String> data = updated.getData();
    final String name = updated.getName();
    final Boolean active = updated.getActive();
    final String displayType = updated.getDisplayType();

    // Only non-null fields of updated overwrite existing, which is modified in place and returned;
    // for example, an update carrying only firstName "B" changes just the first name. Passing null
    // cannot clear a field.
    if (firstName != null) {
      existing.setFirstName(firstName);
    }
    if (lastName != null) {
      existing.setLastName(lastName);
    }
    if (name != null) {
      existing.setName(name);
    }
    if (pictureUrl != null) {
      existing.setPictureUrl(pictureUrl);
    }
    if (pictureBigUrl != null) {
      existing.setPictureBigUrl(pictureBigUrl);
    }
    if (email != null) {
      existing.setEmail(email);
    }
    if (data != null) {
      existing.setData(data);
    }
    if (active != null) {
      existing.setActive(active);
    }
    if (displayType != null) {
      existing.setDisplayType(displayType);
    }

    return existing;
  }

  /**
   * Clears the current session.
   */
  public synchronized void clearSession() {
    // Preferences and database rows are left as they are; only the in-memory session and pending
    // role uploads go.
    this.state = null;
    subscriptions.clear();
  }

  /**
   * Gets the current session for a specific user.
   *
   * @param userId The userId to retrieve the session for.
   * @return A user associated with the specified userId, or {@code null} if none is found.
   */
  public User getSessionFor(long userId) {
    // Returns null both when there is no session and when the session belongs to another user id.
    final User user = currentState();
    return (user != null && user.getId() == userId)
        ? user
        : null;
  }

  /**
   * Updates the user's profile.
   * @param userId   User identifier
   * @param profile  User profile.
   */
  public synchronized void updateProfile(long userId, Profile profile) {
    // A null profile leaves the state and storage untouched.
    if (profile == null) {
      return;
    }
    final SessionDraft draft = new SessionDraft().copyFrom(state);
    // Roles and credentials carry over from the previous state, while the id is taken from the
    // argument.
    state = new User(userId, profile, draft.attendees, draft.credentials);

    storeProfilePreferences(profile);
    saveProfileToDatabase(userId, profile);
  }

  /**
   * Adds authentication sessions to the user.
   *
   * @param userId    User identifier
   * @param projectId Project identifier
   * @param sessions  Collection of authentication sessions associated with the user.
   */
  public synchronized void setAuthSessions(long userId, String projectId, Collection<AuthSession> sessions) {
    final SessionDraft draft = new SessionDraft().copyFrom(state);
    final Set<AuthSession> updated = draft.credentials;

    // AuthSession equality is by class and type, so the old session of the same type must be
    // removed first; HashSet.addAll alone would keep the stale instance with its old token.
    updated.removeAll(sessions);
    updated.addAll(sessions);

    this.state = new User(userId, draft.profile, draft.attendees, updated);

    // Store all of the session preferences
    for (AuthSession session : updated) {
      // Credentials are written for every session in the merged set, including those carried over.
      storeSessionCredentials(projectId, session);
    }
  }

  /**
   * Upload the attendees list.
   *
   * @param userId User identifier.
   * @param projectId Project identifier.
   * @param attendees Collection of attendees.
   */
  public synchronized void updateAttendees(long userId, String projectId, List<Role> attendees) {
    // Role upload is only started here and completes asynchronously; the state is replaced right
    // after.
    uploadProfile(userId, projectId, attendees);
    final SessionDraft draft = new SessionDraft().copyFrom(state);
    this.state = new User(userId, draft.profile, attendees, draft.credentials);
  }

  /**
   * Saves the user information and sessions.
   *
   * @param userId      User identifier.
   * @param projectId   Project identifier.
   * @param profile     User profile information.
   * @param attendees   Collection of user attendees.
   * @param sessions    Collection of authentication sessions associated with the user.
   */
  public synchronized void saveSession(long userId, String projectId, Profile profile, List<Role> attendees, List<AuthSession> sessions) {
    // Sessions are copied into a set, so entries equal by class and type collapse into one.
    this.state = new User(userId, profile, attendees, new HashSet<>(sessions));

    // Save preferences for restoring the session
    storeProfilePreferences(profile);
    saveProfileToDatabase(userId, profile);
    uploadProfile(userId, projectId, attendees);

    for (AuthSession session : sessions) {
      storeSessionCredentials(projectId, session);
    }
  }

  /***
   * Recreates the role store when the attendee logs out.
   *
   * @param event {@link AttendeeSyncManager.LogoutCompletedEvent}
   */
  @com.squareup.otto.Subscribe
  public void onAttendeeLogout(final AttendeeSyncManager.LogoutCompletedEvent event) {
    // A logout gets a fresh role store for the next uploads.
    database = providers.createDatabase();
  }

  /**
   * Get notified when the attendee Profile gets updated.
   */
  @com.squareup.otto.Subscribe
  public void onAttendeeProfileUpdated(final AttendeeSyncManager.ProfileChangedEvent event) {
    // Reloads the profile from the attendee table on the executor.
    refreshProfileAsync();
  }

  /**
   * Returns the user's session.
   */
  public User getSession() {
    return currentState();
  }

  /**
   * Returns the user's session.
   */
  private synchronized User currentState() {
    // Synchronized so readers see the latest state written under the monitor.
    return state;
  }

  /**
   * A null profile writes nothing; any null field is skipped and keeps its previous stored value.
   */
  private void storeProfilePreferences(Profile profile) {
    if (profile == null) {
      return;
    }
    final String pictureUrl = profile.getPictureUrl();
    final String pictureBigUrl = profile.getPictureBigUrl();
    final String email = profile.getEmail();
    final String firstName = profile.getFirstName();
    final String lastName = profile.getLastName();
    final String name = profile.getName();
    final Boolean active = profile.getActive();
    final String displayType = profile.getDisplayType();

    if (pictureUrl != null) {
      // Each field goes to a preference key that restoreSession reads back, and most also go to
      // user data.
      SyncPrefs.putPreference("external_user_picture_url", pictureUrl);
      SyncPrefs.setUserData("picture_url", pictureUrl);
    }
    if (pictureBigUrl != null) {
      SyncPrefs.putPreference("external_user_picture_big_url", pictureBigUrl);
      SyncPrefs.setUserData("picture_big_url", pictureBigUrl);
    }
    if (email != null) {
      SyncPrefs.putPreference("external_user_profile_email", email);
      // For example, an empty email stores "0" and "alice@x" stores "1".
      SyncPrefs.setUserData("has_email", AppUtils.isNotEmpty(email) ? "1" : "0");
      SyncPrefs.setUserData("email", email);
    }
    if (firstName != null) {
      SyncPrefs.putPreference("external_user_first_name", firstName);
      SyncPrefs.setUserData("first_name", firstName);
    }
    if (lastName != null) {
      SyncPrefs.putPreference("external_user_last_name", lastName);
      SyncPrefs.setUserData("last_name", lastName);
    }
    if (name != null) {
      // Name, active flag and display type are stored only as preferences, not as user data.
      SyncPrefs.putPreference("external_user_profile_name", name);
    }
    if (active != null) {
      SyncPrefs.putPreference("external_user_profile_active", active);
    }
    if (displayType != null) {
      SyncPrefs.putPreference("external_user_profile_display_type", displayType);
    }
  }

  /**
   * Returns silently when there is no app database or its optional data is not a SQLCipher
   * database.
   */
  private void saveProfileToDatabase(long userId, Profile profile) {
    final Database appDatabase = storeProvider.get().getDatabase();
    if (appDatabase == null) {
      return;
    }
    final Object dbObject = appDatabase.getOptionalData();
    if (! (dbObject instanceof SQLiteDatabase)) {
      return;
    }
    final SQLiteDatabase database = (SQLiteDatabase) dbObject;
    final long attendeeSerial = userId;

    // All writes share one transaction; endTransaction in finally commits only if
    // setTransactionSuccessful was reached, so an SQLiteException is logged and the writes are
    // rolled back.
    try {
      // Save the data extensions first
      database.beginTransaction();
      insertExtension(database, userId, "first_name", profile.getFirstName());
      insertExtension(database, userId, "last_name", profile.getLastName());
      insertExtension(database, userId, "picture_url", profile.getPictureUrl());
      insertExtension(database, userId, "picture_big_url", profile.getPictureBigUrl());
      // has_email is written before email with the same "1"/"0" rule as the preferences.
      insertExtension(database, userId, "has_email", AppUtils.isNotEmpty(profile.getEmail()) ? "1" : "0");
      insertExtension(database, userId, "email", profile.getEmail());
      final Map<String,String> extraData = profile.getData();
      // Each entry of the profile's extra data map is also written as an extension row.
      if (extraData != null) {
        for (Map.Entry<String, String> entry : extraData.entrySet()) {
          insertExtension(database, userId, entry.getKey(), entry.getValue());
        }
      }

      // Save the attendee data
      final ContentValues values = new ContentValues();
      values.put("first_name", profile.getFirstName());
      values.put("last_name", profile.getLastName());
      values.put("picture_url", profile.getPictureUrl());
      values.put("active", profile.getActive());
      values.put("details_display_type", profile.getDisplayType());
      // An attendee row is updated by serial when Attendee reports a serial for this id; otherwise
      // a row is inserted with the serial set.
      if (new Attendee(attendeeSerial).hasSerial()) {
        database.update("attendee", values, "serial=?", new String[] { String.valueOf(attendeeSerial) });
      } else {
        values.put("serial", attendeeSerial);
        database.insert("attendee", null, values);
      }
      database.setTransactionSuccessful();
    } catch (SQLiteException e) {
      Logger.debug("UserManager", "Error updating profile in db: " + e.getMessage());
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Updates the stored roles of the user.
   */
  private void uploadProfile(long userId, String projectId, List<Role> attendees) {
    // The role store is created on first use.
    if (database == null) {
      this.database = providers.createDatabase();
    }

    // ignoreElements leaves only completion or error; completion posts UserChangedEvent and an
    // error is only logged.
    RoleUpdater storage = new RoleUpdater(database, providers.createStore());
    // Kept in subscriptions so clearSession can dispose of an upload still in flight.
    subscriptions.add(
        storage.updateRoles(userId, attendees)
            .ignoreElements()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(UserManager::postUserChangedEvent, UserManager::logError)
    );
  }

  /**
   * Starts an async task to refresh the current UserProfile object.
   *
   */
  private void refreshProfileAsync() {
    executor.submit(this::loadUserProfile);
  }

  /**
   * Updates the user information saved in the background.
   */
  private void loadUserProfile() {
    final User session = currentState();
    // No session, or the id -1, means there is nothing to load.
    if (session == null || -1L == session.getId()) {
      return;
    }

    final Attendee attendee = new Attendee(session.getId());
    // Nothing is loaded when the attendee has no stored row.
    if (! attendee.hasSerial()) {
      return;
    }

    final String profileFirst = attendee.getFirstName();
    final String profileLast = attendee.getLastName();
    final String profileName = attendee.name();
    final String pictureUrl = attendee.getDefaultPictureUrl();
    final String pictureBigUrl = attendee.getBigPictureOrDefault();
    // Email is read only when the has_email extension is "1"; otherwise an empty string is used.
    final String email = "1".equals(attendee.getDataExtension("has_email")) ? attendee.getDataExtension("email") : "";
    // A missing active column reads as the default 0, which gives false.
    final boolean profileActive = attendee.getLongColumn("active", 0) == 1;
    final String displayType = attendee.getDetailsDisplayType();

    final Profile profile = new JsonProfile(profileFirst, profileLast, profileName, pictureUrl, pictureBigUrl, email, profileActive, displayType);
    // Preferences are written outside the lock.
    storeProfilePreferences(profile);

    synchronized (this) {
      // The state is copied again under the lock because it may have changed since the snapshot;
      // roles and credentials are kept and only the profile is replaced, using the id from the
      // earlier snapshot.
      final SessionDraft draft = new SessionDraft().copyFrom(state);
      this.state = new User(session.getId(), profile, draft.attendees, draft.credentials);
    }
  }

  /**
   * Store the credentials from an AuthSession.
   *
   * @param projectId Project identifier.
   * @param session Authentication session.
   */
  private void storeSessionCredentials(String projectId, AuthSession session) {
    // Platform sessions go to the Sync_ keys and provider accounts to the external_ keys; any
    // other session type is not stored.
    if (session instanceof PlatformSession) {
      // Store session credentials
      Long id = HashUtil.parseLongOrDefault(session.getUserId(), -1L);
      // -1 is used both as the parse default and when the parser returns null.
      if (id == null) id = -1L;
      SyncPrefs.putPreference("Sync_user_id", id);
      SyncPrefs.putPreference("Sync_token", session.getToken());
      SyncPrefs.putPreference("Sync_token_expires", session.getExpiresAt());
      SyncPrefs.putPreference("Sync_refresh_token", session.getRefreshToken());
    } else if (session instanceof ProviderAccount) {
      // Store provider credentials
      SyncPrefs.putPreference("external_provider_id", session.getType());
      SyncPrefs.putPreference("external_token", session.getToken());
      SyncPrefs.putPreference("external_token_expires", session.getExpiresAt());
      SyncPrefs.putPreference("external_refresh_token", session.getRefreshToken());
      SyncPrefs.putPreference("external_user_id", session.getUserId());
    }
  }

  /**
   * Restores the user's session.
   */
  private void restoreSession() {
    // The role store is created on first use.
    if (database == null) {
      this.database = providers.createDatabase();
    }

    // Blocks on the executor thread; an empty result yields the empty list. Roles are read before
    // the user id check.
    final List<Role> attendees = database.getRoles().toList().toMaybe().blockingGet(new ArrayList<Role>());
    // -1 means no platform user was stored, and the state is then left unset.
    final long userId = (long) SyncPrefs.getPreference("Sync_user_id", -1L);

    // Create the session with the stored profile and session preferences
    if (-1L == userId) {
      return;
    }

    // Missing preferences fall back to empty strings, active true and display type "a".
    final String first = (String) SyncPrefs.getPreference("external_user_first_name", "");
    final String last = (String) SyncPrefs.getPreference("external_user_last_name", "");
    final String name = (String) SyncPrefs.getPreference("external_user_profile_name", "");
    final String pictureUrl = (String) SyncPrefs.getPreference("external_user_picture_url", "");
    final String pictureBigUrl = (String) SyncPrefs.getPreference("external_user_picture_big_url", "");
    final String email = (String) SyncPrefs.getPreference("external_user_profile_email", "");
    final Boolean active = (Boolean) SyncPrefs.getPreference("external_user_profile_active", true);
    final String displayType = (String) SyncPrefs.getPreference("external_user_profile_display_type", "a");

    final Profile profile = new JsonProfile(first, last, name, pictureUrl, pictureBigUrl, email, active, displayType);

    final Set<AuthSession> credentials = new HashSet<>();

    {
      // A platform session is always rebuilt once a user id is stored, even when the token is
      // empty.
      final String token = (String) SyncPrefs.getPreference("Sync_token", "");
      final String refreshToken = (String) SyncPrefs.getPreference("Sync_refresh_token", "");
      final long tokenExpires = (long) SyncPrefs.getPreference("Sync_token_expires", 0L);
      credentials.add(new PlatformSession(userId, token, refreshToken, tokenExpires));
    }

    final String providerId = (String) SyncPrefs.getPreference("external_provider_id", "");
    final String externalUserId = (String) SyncPrefs.getPreference("external_user_id", "");
    // A provider account is restored only when both its provider id and its user id are non-empty.
    if (AppUtils.isNotEmpty(providerId) && AppUtils.isNotEmpty(externalUserId)) {
      final String token = (String) SyncPrefs.getPreference("external_token", "");
      final long tokenExpires = (long) SyncPrefs.getPreference("external_token_expires", 0L);
      final String refreshToken = (String) SyncPrefs.getPreference("external_refresh_token", "");
      credentials.add(new ProviderAccount(providerId, externalUserId, token, refreshToken, tokenExpires));
    }

    // Assigned through the synchronized setter because this runs on the executor.
    setState(new User(userId, profile, attendees, credentials));
  }

  private synchronized void setState(User session) {
    this.state = session;
  }

  /**
   * Called when a role update completes.
   */
  private static void postUserChangedEvent() throws Exception {
    EventBus.post(new UserChangedEvent());
  }

  private void reloadSessionAsync() {
    executor.submit(this::restoreSession);
  }

  /**
   * Only the message is logged; the error goes no further.
   */
  private static void logError(Throwable e) throws Exception {
    Logger.debug("UserManager", e.getMessage());
  }

  /**
   * Default DatabaseAccess source, obtained from AppServices.
   */
  private static DatabaseAccess createUserStore() {
    final AppServices services = ProductCore.getInstance().getComponent(AppServices.class);
    return services.createLocalSource();
  }

  /**
   * Inserts an attendee data extension into the database.
   *
   * @param database Database to save to.
   * @param attendeeSerial Attendee serial.
   * @param key Extension key.
   * @param value Extension value.
   */
  private void insertExtension(SQLiteDatabase database, long attendeeSerial, String key, String value) {
    // Rows are keyed by serial_ref and key; CONFLICT_REPLACE replaces a row that conflicts on
    // insert.
    final ContentValues values = new ContentValues();
    values.put("serial_ref", attendeeSerial);
    values.put("key", key);
    values.put("value", value);
    database.insertWithOnConflict("data_extensions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
}
