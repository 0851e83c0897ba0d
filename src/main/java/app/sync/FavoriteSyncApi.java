/*
 * Keeps local favorites and the favorite_sync endpoint in step: local favorite rows go up, and the
 * server's lists come back and are written locally. requestSync is the entry point. It checks the
 * endpoint flag, the sync token and whether a repository is updating, then runs performSync on the
 * serial executor; the inFlight flag and the pendingCallbacks queue let only one sync run at a
 * time. performSync has a SyncHandler, created per sync, build the payload while recording the row
 * ids it sent; the response callback passes that same map to applyResponse, which writes the
 * returned lists and marks those rows synced. DefaultSyncHandler covers four list types, and
 * VoteSyncHandler replaces it when vote sync is on. Applied changes are announced through
 * publishChanges.
 */
package app.sync;

import android.database.Cursor;

import analytics.ObserverGroup;

import app.adapter.BooleanCallback;

import app.api.ApiEndpoint;

import app.bus.EventBus;

import app.config2.AppConfig;

import app.content.Attendee;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.ModelDatabase;
import app.content.PreferenceStore;
import app.content.Venue;

import eventmodule.EventComponent;

import events.AppEvent;
import events.EventApi;

import app.favorites.AttendeeFavoriteDao;
import app.favorites.BaseDbModel;
import app.favorites.ContentHelper;
import app.favorites.EventFavoriteDao;
import app.favorites.TimedItem;
import app.favorites.VenueFavorites;

import io.reactivex.disposables.Disposable;

import app.setup.AppServices;

import app.task.TaskRunner;

import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.EntityFactory;
import app.util.Logger;

import votes.VoteSyncConfig;

import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the locally stored favorites with the backend server.
 */
public class FavoriteSyncApi
{
	/**
	 * getInstance sets this and reset clears it; it is protected, so subclasses can also assign
	 * it.
	 */
	protected static FavoriteSyncApi instance;

	/**
	 * Sync list names.
	 */
	public final                    String scheduleListName          = "schedule_list";
	public final                    String indexListName             = "index_list";
	public final                    String venueListName             = "venue_list";
	public final                    String attendeeListName          = "attendee_list";
	/**
	 * The order here sets the order in which response lists are applied and rows are marked
	 * synced.
	 */
	private final                   String[]                syncTypes                = new String[]{scheduleListName, indexListName, venueListName, attendeeListName};
	public        boolean          enabled;
	/**
	 * The delayed syncAgain retry scheduled by requestSync, or null. Every requestSync call
	 * disposes it before anything else.
	 */
	private       Disposable pendingDisposable = null;
	/**
	 * Set while a favorites sync is running; cleared only under the pendingCallbacks lock so a
	 * queued callback can't be stranded between the check and the reset.
	 */
	private final AtomicBoolean                      inFlight             = new AtomicBoolean();
	/**
	 * Callbacks from requestSync calls made while a sync was in flight; they are all answered by
	 * one follow-up sync.
	 */
	private final Queue<BooleanCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();
	/**
	 * Looked up once at construction; publishChanges posts favorite change events through it.
	 */
	public final  EventApi eventApi = ProductCore.getInstance().getComponent( EventComponent.class ).getEventApi();
	/**
	 * Receives schedule favorites from server responses in applyFavorites; the other list types
	 * are written directly.
	 */
	public final  TaskRunner store = new TaskRunner();
	
	public FavoriteSyncApi()
	{
	}
	
	public static FavoriteSyncApi getInstance()
	{
		// Lazy and unsynchronised, so two threads calling this at once can each create an
		// instance; reset() clears it so the next call creates a fresh one.
		if ( instance == null )
		{
			instance = ProductCore.getInstance().createFilter();
		}
		
		return instance;
	}
	
	/**
	 * Called when sync with our backend server completed.
	 */
	public static class SyncEvent
	{
		/**
		 * handleSyncResponse stores the request's success flag here, so it is false after a failed
		 * call.
		 */
		private final boolean enabled;
		
		public SyncEvent( boolean enabled )
		{
			this.enabled = enabled;
		}
		
		public boolean isEnabled()
		{
			return enabled;
		}
	}
	
	/**
	 * The bus event and the callback fire on failure too, with success false; the response is only
	 * applied when the call succeeded and returned a body.
	 */
	private static void handleSyncResponse( SyncHandler syncHandler, Map<String, List<Integer>> allSyncRowIds,
	                        BooleanCallback callback, boolean success, ApiRequest request, JSONObject object )
	{
		// A successful call with no body still reports success to the event and callback below; it
		// just applies nothing.
		if ( success && object != null )
			syncHandler.applyResponse( object, allSyncRowIds );
		
		EventBus.post( new SyncEvent( success ) );
		// When the sync came from requestSync, this is drainPendingCallbacks' wrapper, so
		// answering it also releases the in-flight flag and serves the queued callers.
		if ( callback != null )
			callback.onResult( success );
	}
	
	/**
	 * Gives every snapshotted callback the follow-up sync's single result; only
	 * drainPendingCallbacks calls it.
	 */
	private static void notifyCallbacks( List<BooleanCallback> callbacks, Boolean result )
	{
		for ( BooleanCallback callback : callbacks )
			callback.onResult( result );
	}
	
	/**
	 * The original caller is answered first, then the waiting callbacks are snapshotted and the
	 * in-flight flag cleared in one locked step. A single new sync serves every waiter, so three
	 * queued calls cost one extra request, not three.
	 */
	private void drainPendingCallbacks( BooleanCallback originalCallback, Boolean result )
	{
		if ( originalCallback != null )
			originalCallback.onResult( result );
		
		List<BooleanCallback> waitingCallbacks;
		
		synchronized ( pendingCallbacks )
		{
			// Example: sync A runs while B and C call requestSync. When A finishes, A's callback
			// runs, B and C are copied here, the flag clears, and one follow-up sync answers both.
			// If that follow-up is deferred, both get false.
			waitingCallbacks = new LinkedList<>( pendingCallbacks );
			pendingCallbacks.clear();
			// Another call may claim the flag before the follow-up below starts. The follow-up is
			// then queued itself and answered by that sync's drain.
			inFlight.set( false );
		}
		
		// requestSync is called after the lock is released, so it can take the lock itself and
		// claim the in-flight flag.
		if ( waitingCallbacks.size() > 0 )
			requestSync( r -> notifyCallbacks( waitingCallbacks, r ) );
	}
	
	/**
	 * Handles the four list types. Each response list is written to its own table, then the rows
	 * sent for that list are marked synced through the same helper the payload read them from.
	 */
	protected class DefaultSyncHandler implements SyncHandler
	{
		/**
		 * Captured from the outer instance when the handler is created, so an override of
		 * getSyncTypes changes which lists are sent and read.
		 */
		protected final String[] syncTypes = getSyncTypes();
		
		/**
		 * Lists are handled in syncTypes order, each applied and then marked. A JSONException in a
		 * later list therefore leaves the earlier lists already applied and marked.
		 */
		private void applyFavorites( JSONObject object, Map allSyncRowIds )
		{
			try
			{
				for ( String jsonListName : syncTypes )
				{
					// Looked up again for every list name. When it is missing, no list is applied,
					// but the sent rows below are still marked synced.
					JSONObject favoritesJson = object.optJSONObject( "favorites" );
					
					// isSyncAllowed is always true in this class. An override returning false
					// skips applying, but the sent rows are still marked below.
					if ( isSyncAllowed() && favoritesJson != null )
					{
						// Read the favorites array (inner json).
						JSONArray favoritesArray = favoritesJson.optJSONArray( jsonListName );
						
						// An empty or absent array writes nothing and publishes no change event
						// for this list.
						if ( favoritesArray != null && favoritesArray.length() > 0 )
						{
							List<ObserverGroup.Entry> changeList = new ArrayList<>();
							
							// All inserts run in a single transaction; one change event is published afterwards.
							SQLiteDatabase db = BaseDbModel.database();
							
							try
							{
								db.beginTransaction();
								
								// A malformed item is logged and skipped; the rest of the array is
								// still written in the same transaction.
								for ( int j = 0; j < favoritesArray.length(); j++ )
								{
									JSONObject itemJson = favoritesArray.getJSONObject( j );
									
									final long objectId;
									final int value;
									String timestamp;
									
									try
									{
										// A missing field, or one of the wrong type, sends the
										// item to the catch below, and the loop moves on to the
										// next item.
										objectId = itemJson.getLong( "object_id" );
										value = itemJson.getInt( "value" );
										timestamp = itemJson.getString( "timestamp" );
									}
									catch ( JSONException e )
									{
										Logger.debug( "FavoriteSyncApi", "processSyncResponse: Invalid json in favorites array item: " + j + ": " + object );
										continue;
									}
									
									Date parsedDate = DateUtil.parseUtcDateTime( timestamp );
									// A timestamp that fails the UTC parse but parses as ISO 8601
									// is rewritten into the UTC format before it is stored. If
									// both parses fail, the raw string is kept and the date stays
									// null.
									if ( parsedDate == null )
									{
										// When the date fails to parse, try ISO 8601 and normalise the timestamp.
										parsedDate = DateUtil.parseIso8601( timestamp );
										if ( parsedDate != null )
											timestamp = DateUtil.formatUtcDateTime( parsedDate );
									}
									final String timestampUtc = timestamp;
									final Date timestampDate = parsedDate;
									
									int syncType = -1;
									
									switch ( jsonListName )
									{
										// The list names can serve as case labels because they are
										// final String fields with literal initializers, which
										// Java treats as constants. Giving one a computed value
										// would stop this from compiling.
										case venueListName:
											syncType = 2;
											break;
										case scheduleListName:
											syncType = 0;
											break;
										case indexListName:
											syncType = 1;
											break;
										case attendeeListName:
											syncType = 3;
											break;
									}
									
									final DataObject itemObject;
									
									// 0 schedule, 1 index, 2 venue, 3 attendee, matching the
									// list-name switch above. Only schedule items go through the
									// task runner; the other types are written directly.
									switch ( syncType )
									{
										// Example: an item with object_id 42 in schedule_list
										// becomes an Event stub with id 42. It is submitted to the
										// task runner with its value and the parsed date, which is
										// null when both timestamp parses failed.
										case 0:
											itemObject = new Event( objectId );
											FavoriteSyncApi.this.store.submit( new TimedItem<>( timestampDate, ( Event ) itemObject, value ), 1, null );
											break;
										case 1:
											EventType eventType = new EventType( objectId );
											itemObject = eventType;
											// Index and venue favorites are upserted with the
											// normalised timestamp string, not the parsed date.
											ContentHelper.upsertIndexFavorite( eventType, 1, value, timestampUtc );
											break;
										case 2:
											Venue venue = new Venue( objectId );
											VenueFavorites.upsertVenueFavorite( venue, 1, null, value, timestampUtc );
											itemObject = venue;
											break;
										case 3:
											itemObject = new Attendee( objectId );
											// Attendee favorites go to AttendeeFavoriteDao by id
											// alone; the Attendee stub only feeds the change list.
											AttendeeFavoriteDao.queueUpdate( objectId, 1, value, timestampUtc, 1 );
											break;
										default:
											itemObject = null;
									}
									
									// Unknown list names add an entry holding a null object.
									changeList.add( new ObserverGroup.Entry( itemObject ) );
								}
								
								// Skipped malformed items do not prevent this line; only an
								// exception escaping the loop does.
								db.setTransactionSuccessful();
							}
							finally
							{
								// If an exception leaves the item loop, the transaction ends
								// without being marked successful, so whatever was written through
								// db in it is rolled back. The exception then passes to the outer
								// catch, and no change event is published for the list.
								db.endTransaction();
							}
							
							// Change listeners are notified on the main thread only after the
							// transaction has ended.
							AppUtils.runOnMainThread( () -> publishChanges( changeList ) );
						}
					}
					
					// Mark all rows sent in the payload as synced.
					List<Integer> changedRows = ( List<Integer> ) allSyncRowIds.get( jsonListName );
					
					// Rows are marked synced per list even if that list's response array was empty
					// or absent, because the server has already accepted them.
					if ( changedRows != null && !changedRows.isEmpty() )
					{
						// Each list is marked through the same helper class that buildPayload read
						// its rows from.
						switch ( jsonListName )
						{
							case venueListName:
								VenueFavorites.markVenuesSynchronised( changedRows );
								break;
							case scheduleListName:
								EventFavoriteDao.markSynchronised( changedRows );
								break;
							case indexListName:
								ContentHelper.markIndexSynchronised( changedRows );
								break;
							case attendeeListName:
								AttendeeFavoriteDao.markSynchronised( changedRows );
								break;
						}
					}
				}
			}
			catch ( JSONException e )
			{
				// Catches failures to read an array item; the lists after the failing one are
				// neither applied nor marked.
				Logger.debug( "FavoriteSyncApi", "Error when reading the favorites sync response:" + e.getMessage() );
			}
		}
		
		/**
		 * Reads each list's rows and hands them to appendFavoritesPayload, which closes every
		 * cursor and records the row ids. A list with no rows adds no key, so with nothing to send
		 * the payload is an empty object.
		 */
		@Override
		public JSONObject buildPayload( Map<String, List<Integer>> allSyncRowIds )
		{
			JSONObject favoritesJson = new JSONObject();
			
			for ( String jsonListName : syncTypes )
			{
				// Get a favorites object cursor to build the json favorites array.
				
				Cursor cursor = null;
				final Filter filter = new AcceptAllFilter();
				
				switch ( jsonListName )
				{
					case venueListName:
						
						cursor = VenueFavorites.getUnsynchronisedVenues();
						break;
					case scheduleListName:
						
						cursor = EventFavoriteDao.getUnsynchronisedEvents();
						break;
					case indexListName:
						
						// Unlike the other lists, this reads index favorites through the general
						// query rather than an unsynchronised-only query.
						cursor = ContentHelper.queryIndexFavorites();
						break;
					case attendeeListName:
						
						cursor = AttendeeFavoriteDao.getUnsynchronised();
						break;
				}
				
				// Get a json list to represent the favorites array.
				appendFavoritesPayload( jsonListName, favoritesJson, cursor, allSyncRowIds, filter );
			}
			
			return favoritesJson;
		}
		
		/**
		 * Forwards to the outer publishChanges, so a subclass override of that method also sees
		 * this handler's changes.
		 */
		private void publishChanges( List<ObserverGroup.Entry> changeList )
		{
			FavoriteSyncApi.this.publishChanges( changeList );
		}
		
		/**
		 * Returns as soon as the work is queued, so handleSyncResponse may post its event and
		 * answer the callback before the rows are applied or marked synced.
		 */
		@Override
		public void applyResponse( final JSONObject object, final Map<String, List<Integer>> allSyncRowIds )
		{
			// Run on the serial queue (hand off the parsing and db actions).
			AppExecutors.getSerial().execute( () -> applyFavorites( object, allSyncRowIds ) );
		}
	}
	
	/**
	 * Syncs only vote_list: index favorites whose details display type matches the configured
	 * favorites id. They are read and marked through the same ContentHelper index calls the
	 * default handler uses.
	 */
	protected class VoteSyncHandler implements SyncHandler
	{
		private final String[] voteTypes = new String[]{"vote_list"};
		/**
		 * Set once by the constructor from VoteSyncConfig; IndexFilter compares each row against
		 * it.
		 */
		private String                    favoritesId;
		
		public VoteSyncHandler( String favoritesId )
		{
			this.favoritesId = favoritesId;
		}
		
		@Override
		public JSONObject buildPayload( Map<String, List<Integer>> allSyncRowIds )
		{
			JSONObject favoritesJson = new JSONObject();
			
			for ( String jsonListName : voteTypes )
			{
				// Get a favorites object cursor to build the json favorites array.
				
				Cursor cursor = null;
				// Only index favorites whose display type equals favoritesId are sent.
				final Filter filter = new IndexFilter( "index", favoritesId );
				
				switch ( jsonListName )
				{
					case "vote_list":
						
						cursor = ContentHelper.queryIndexFavorites();
						break;
				}
				
				// Get a json list to represent the favorites array.
				appendFavoritesPayload( jsonListName, favoritesJson, cursor, allSyncRowIds, filter );
			}
			
			return favoritesJson;
		}
		
		/**
		 * Runs synchronously on the thread that delivers the response, with no transaction around
		 * the upserts.
		 */
		@Override
		public void applyResponse( final JSONObject object, final Map<String, List<Integer>> allSyncRowIds )
		{
			try
			{
				for ( String jsonListName : voteTypes )
				{
					JSONObject favoritesJson = object.optJSONObject( "favorites" );
					
					if ( isSyncAllowed() && favoritesJson != null )
					{
						// Read the favorites array (inner json).
						JSONArray favoritesArray = favoritesJson.optJSONArray( jsonListName );
						
						if ( favoritesArray != null && favoritesArray.length() > 0 )
						{
							List<ObserverGroup.Entry> changeList = new ArrayList<>();
							
							for ( int j = 0; j < favoritesArray.length(); j++ )
							{
								JSONObject itemJson = favoritesArray.getJSONObject( j );
								
								// A missing or mistyped field throws to the outer catch, which
								// ends the apply for this response, including the marking below.
								final long objectId = itemJson.getLong( "object_id" );
								final int value = itemJson.getInt( "value" );
								final String timestampUtc = itemJson.getString( "timestamp" );
								
								// Build a stub object based on the type of favorite.
								
								EventType itemObject = null;
								
								switch ( jsonListName )
								{
									case "vote_list":
										// Each vote goes through the same index favorite upsert
										// the default handler uses for index_list, with the
										// server's timestamp string as received.
										itemObject = new EventType( objectId );
										ContentHelper.upsertIndexFavorite( itemObject, 1, value, timestampUtc );
										break;
								}
								
								changeList.add( new ObserverGroup.Entry( itemObject ) );
							}
							
							// Published on the calling thread, unlike the default handler, which
							// posts to the main thread.
							publishChanges( changeList );
						}
					}
					
					// Mark all rows sent in the payload as synced.
					List<Integer> changedRows = allSyncRowIds.get( jsonListName );
					
					if ( changedRows != null && !changedRows.isEmpty() )
					{
						switch ( jsonListName )
						{
							case "vote_list":
								ContentHelper.markIndexSynchronised( changedRows );
								break;
						}
					}
				}
				
			}
			catch ( JSONException e )
			{
				Logger.logInfo( "FavoriteSyncApi", "Error when reading the favorites sync response", e );
			}
		}
	}
	
	/**
	 * Handles the server format for the favorites payload.
	 */
	public interface SyncHandler
	{
		/**
		 * Builds the JSON payload and records the local rows added to it,
		 * so they can be flagged as synced after the API call is complete.
		 */
		public JSONObject buildPayload( Map<String, List<Integer>> allSyncRowIds );
		
		/**
		 * Parses the response from the server and marks the recorded rows as synced.
		 */
		public void applyResponse( JSONObject response, Map<String, List<Integer>> allSyncRowIds );
	}
	
	/**
	 * Support for custom logic to filter out any favorites.
	 */
	public interface Filter
	{
		/**
		 * Called once per cursor row before the row is recorded. False leaves the row out of both
		 * the payload and the row id map, so the row is not marked synced by this sync.
		 */
		abstract boolean matches( long objectId );
	}
	
	/**
	 * General purpose implementation.
	 */
	public class AcceptAllFilter implements Filter
	{
		@Override
		public boolean matches( long objectId )
		{
			return true;
		}
	}
	
	// Accepts only objects whose details display type equals the favorites id.
	private class IndexFilter implements Filter
	{
		private String index;
		private String favoritesId;
		
		private IndexFilter( String index, String favoritesId )
		{
			this.index = index;
			this.favoritesId = favoritesId;
		}
		
		@Override
		public boolean matches( long objectId )
		{
			// Builds a model for the row's object under the type name passed in, which is always
			// "index" here, and compares its details display type with the favorites id.
			DataObject pk = EntityFactory.createModel( index, objectId );
			return favoritesId.equals( pk.getDetailsDisplayType() );
		}
	}
	
	/**
	 * Keys for our favorites object model.
	 */
	public enum FieldKey
	{
		event_id,
		version,
		object_id,
		timestamp,
		value
	}
	
	/**
	 * Types of objects that use a favorites sync.
	 */
	public enum SyncCategory
	{
		event,
		venue,
		index,
		attendee
	}
	
	/**
	 * Helper class for interacting with the sync payload key fields.
	 */
	public static class FieldKeys
	{
		private Map<SyncCategory, String> keyTypes;
		private Map<FieldKey, String>     keyNames;
		private boolean                   ready;
		
		/**
		 * Each key maps to a string equal to its enum name, so FieldKey.object_id yields
		 * "object_id".
		 */
		public FieldKeys()
		{
			keyTypes = new HashMap<>();
			keyNames = new HashMap<>();
			keyNames.put( FieldKey.event_id, "event_id" );
			keyNames.put( FieldKey.version, "version" );
			keyNames.put( FieldKey.object_id, "object_id" );
			keyNames.put( FieldKey.timestamp, "timestamp" );
			keyNames.put( FieldKey.value, "value" );
			ready = false;
		}
		
		public String getKey( FieldKey fieldKey )
		{
			return keyNames.get( fieldKey );
		}
	}
	
	/**
	 * Returns the field itself, not a copy, so writing into the array changes the lists that every
	 * later handler sends.
	 */
	public String[] getSyncTypes()
	{
		return syncTypes;
	}
	
	public boolean isAutoSyncEnabled()
	{
		return AppConfig.isFavoriteSyncOnClick();
	}
	
	public boolean isFavoriteSyncEnabled()
	{
		return ApiEndpoint.favorite_sync.isEnabled();
	}
	
	public boolean isFavoritesEnabled()
	{
		return true;
	}
	
	public boolean isSyncAllowed()
	{
		return true;
	}
	
	/**
	 * Returns null until a value is stored under the preference key that performSync gives the
	 * request as its token key.
	 */
	public Date getLastSyncTimestamp( String url )
	{
		final PreferenceStore appData = PreferenceStore.getDefault();
		final String timestamp = appData.getString( "PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null );
		return ( timestamp != null ) ? DateUtil.DateValue.parseUtc( timestamp ).getDate() : null;
	}
	
	/**
	 * A new VoteSyncConfig is read on every sync, so turning vote sync on or off takes effect at
	 * the next performSync.
	 */
	protected SyncHandler createSyncHandler()
	{
		VoteSyncConfig activator = new VoteSyncConfig();
		
		// Vote sync replaces the default handler entirely, so only the vote list is synced when it
		// is enabled.
		return ( activator.isEnabled() )
				? new VoteSyncHandler( activator.getFavoritesId() )
				: new DefaultSyncHandler();
	}
	
	protected void publishChanges( List<ObserverGroup.Entry> changeList )
	{
		// Two separate ObserverGroup objects are posted, one to the EventBus and one wrapped in
		// FavChange for the event API, both over the same change list.
		EventBus.post( new ObserverGroup( changeList, this ) );
		eventApi.post( new AppEvent.FavChange( new ObserverGroup( changeList, this ) ) );
	}
	
	/**
	 * Builds the favorites payload and enqueues the sync request.
	 */
	protected void performSync( final BooleanCallback originalCallback )
	{
		// There is one handler and one row map per sync. The callback below captures both, so the
		// response marks exactly the rows this payload sent.
		final SyncHandler syncHandler = createSyncHandler();
		final Map<String, List<Integer>> allSyncRowIds = new HashMap<>();
		
		JSONObject requestData = new JSONObject();
		JSONObject favoritesJson = syncHandler.buildPayload( allSyncRowIds );
		
		// Create the API request for this data item.
		ApiRequest request = EbApiRequest.create( ApiEndpoint.favorite_sync );
		
		// With nothing local to send, a bare GET is made and only fetches the server state.
		if ( favoritesJson.length() == 0 )
		{
			request.get();
		}
		else
		{
			// Obtain the current version token for this endpoint.
			String version = PreferenceStore.getDefault().getString( "PREF_FAVORITES_SYNC_VERSION", null );
			
			try
			{
				// org.json drops a key whose value is null, so with no stored version the body
				// carries only the favorites.
				requestData.put( "version", version );
				requestData.put( "favorites", favoritesJson );
			}
			catch ( JSONException e )
			{
				Logger.debug( "FavoriteSyncApi", "JSONException: " + e.getMessage() );
			}
			
			// Send the JSON payload as body data.
			request.setJsonBody( requestData );
		}
		
		// Handle the callback and send the request.
		request.setObjectCallback( ( success, request1, object ) -> FavoriteSyncApi.handleSyncResponse( syncHandler, allSyncRowIds, originalCallback, success, request1, object ) );
		// The version and timestamp preference keys are handed to the request, which reads or
		// stores these values itself.
		request.withVersionKey( "PREF_FAVORITES_SYNC_VERSION" ).setTokenKey( "PREF_FAVORITES_SYNC_LAST_TIMESTAMP" ).enqueue();
	}
	
	/**
	 * Expects cursors whose columns are row id, object id, UTC timestamp and value, in that order.
	 * A list is added whenever its cursor has rows, even if the filter rejects all of them. For
	 * vote sync that yields an empty vote_list array and a body instead of the bare GET.
	 */
	protected void appendFavoritesPayload( String listName, JSONObject json, Cursor cursor,
	                                       Map<String, List<Integer>> allSyncRowIds, Filter filter )
	{
		try
		{
			if ( cursor != null && cursor.getCount() > 0 )
			{
				// Look up the JSON field names.
				FieldKeys fieldKeys = new FieldKeys();
				String objectIdKey = fieldKeys.getKey( FieldKey.object_id );
				String timestampKey = fieldKeys.getKey( FieldKey.timestamp );
				String valueKey = fieldKeys.getKey( FieldKey.value );
				
				JSONArray favoritesJson = new JSONArray();
				
				while ( cursor.moveToNext() )
				{
					// Get field values from the object cursor.
					int cursorRowId = cursor.getInt( 0 );
					// The object id is read as a long, so ids above the int range
					// survive.
					long objectId = cursor.getLong( 1 );
					String timestampLocal = cursor.getString( 2 );
					int value = cursor.getInt( 3 );
					
					// Determine whether to filter and skip current item.
					if ( !filter.matches( objectId ) )
						continue;
					
					// Store sync target row to ensure db records are flagged.
					if ( allSyncRowIds.get( listName ) == null )
						allSyncRowIds.put( listName, new ArrayList<Integer>( cursor.getCount() ) );
					
					// Example: rows with ids 7, 9 and 12, where the filter rejects 9, record 7 and
					// 12 under the list name and send two items.
					allSyncRowIds.get( listName ).add( cursorRowId );
					
					// Write out the json object for this item.
					JSONObject itemJson = new JSONObject();
					itemJson.put( objectIdKey, objectId );
					// Local UTC timestamps are sent in ISO 8601; on a response the reverse
					// conversion happens in applyFavorites.
					itemJson.put( timestampKey, DateUtil.formatIso8601( DateUtil.parseUtcDateTime( timestampLocal ) ) );
					itemJson.put( valueKey, value );
					favoritesJson.put( itemJson );
				}
				
				// Add a favorites array.
				json.put( listName, favoritesJson );
			}
		}
		catch ( JSONException e )
		{
			Logger.debug( "FavoriteSyncApi", "Error when building the favorites JSON payload: " + e.getMessage() );
		}
		finally
		{
			// Runs on every path, including a null cursor, so callers must not reuse the cursor.
			CursorUtil.closeQuietly( cursor );
		}
	}
	
	/**
	 * Starts a favorites sync, or queues the callback while a sync is already running.
	 * When the database is empty or a repository has changes, the sync is skipped
	 * (and retried after 5 seconds if no callback is waiting).
	 */
	public void requestSync( final BooleanCallback originalCallback )
	{
		// A pending delayed retry is cancelled; this call either syncs now or schedules its own
		// retry.
		if ( pendingDisposable != null )
		{
			pendingDisposable.dispose();
			pendingDisposable = null;
		}
		
		// With the endpoint switched off, the caller is told true and no retry is scheduled.
		if ( !isFavoriteSyncEnabled() )
		{
			if ( originalCallback != null )
				originalCallback.onResult( true );
			return;
		}
		
		// Favorites can't be synced without a sync token.
		if ( !AttendeeSyncManager.getInstance().hasSyncToken() )
		{
			// A missing token answers false before any lock or in-flight check, so nothing is
			// queued.
			if ( originalCallback != null )
				originalCallback.onResult( false );
			return;
		}
		
		AppServices services = ProductCore.getInstance().getComponent( AppServices.class );
		// Both repositories are checked before taking the lock, so the lock is never held across
		// this work.
		boolean checkSecondary = services.openSecondaryRepo().isUpdating();
		boolean checkDefault = services.openPrimaryRepo().isUpdating();
		
		// drainPendingCallbacks takes this same lock. So the check and claim of inFlight, and any
		// queuing, happen atomically: each call either claims the flag or is queued for the
		// running sync's drain.
		synchronized ( pendingCallbacks )
		{
			// Perform a sync.
			if ( !inFlight.getAndSet( true ) )
			{
				// Without this wrapper nothing would clear inFlight after a started sync, and
				// queued callers would never be served.
				final BooleanCallback callbackWrapper = ( result ) -> drainPendingCallbacks( originalCallback, result );
				
				// Syncing is deferred while the database is empty or a repository has unsaved
				// changes.
				if ( ModelDatabase.isDatabaseEmpty() || checkDefault || checkSecondary )
				{
					// Only a call with no callback schedules a retry, and only when the cause is
					// repository changes. A caller with a callback gets false and must retry
					// itself; an empty database with no callback does nothing.
					if ( originalCallback == null && ( checkDefault || checkSecondary ) )
					{
						// No one is waiting, just sync later.
						pendingDisposable = AppExecutors.getComputation().asDispatcher().schedule( this::syncAgain, 5L, TimeUnit.SECONDS );
					}
					else
					{
						if ( originalCallback != null )
							originalCallback.onResult( false );
					}
					
					// Cleared before the lock is released, so no call can have queued behind a
					// sync that never starts.
					inFlight.set( false );
				}
				else
				{
					// The in-flight flag stays set until drainPendingCallbacks runs from the
					// request callback.
					AppExecutors.getSerial().execute( () -> syncWith( callbackWrapper ) );
				}
			}
			// Add the callback to the pending queue.
			else
			{
				// Null callbacks are queued too, so a call made during a sync still triggers the
				// follow-up sync.
				pendingCallbacks.add( result -> notifyCallback( originalCallback, result ) );
			}
		}
	}
	
	private static void notifyCallback( BooleanCallback callback, Boolean result )
	{
		if ( callback != null )
			callback.onResult( result );
	}
	
	/**
	 * Only drops the static reference. The old instance's scheduled retry and any sync in flight
	 * still run on that instance.
	 */
	public static void reset()
	{
		instance = null;
	}
	
	/**
	 * Target of the five-second retry. It passes no callback, so it may schedule yet another retry
	 * while a repository keeps updating.
	 */
	private void syncAgain()
	{
		requestSync( null );
	}
	
	/**
	 * Runs on the serial executor and passes along the draining wrapper that requestSync built.
	 */
	private void syncWith( BooleanCallback callback )
	{
		performSync( callback );
	}
}
