/*
 * Sends local favorite notes that are not yet synchronised to the note_sync endpoint, then writes
 * the notes the server returns into the local database. requestSync schedules performSync on the
 * disk executor. performSync collects the unsynced rows through buildPayload, wraps them with
 * createApiRequest and enqueues the request. On success, applyNotes runs on the disk executor: it
 * upserts each returned note, marks the sent rows as synchronised and posts a change event on the
 * main thread. Two atomic flags keep a single sync in flight and turn requests made during a sync
 * into exactly one follow-up run.
 */
package app.sync;

import android.database.Cursor;

import app.api.ApiEndpoint;

import app.bus.EventBus;

import app.component.AppComponent;

import app.favorites.BaseDbModel;
import app.favorites.FavoriteNotes;

import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.DateUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncApi implements AppComponent
{
	/**
	 * Set by requestSync before performSync is scheduled and cleared in onNotesResponse; while it
	 * is true, further requestSync calls only set pendingResync.
	 */
	private final AtomicBoolean syncRunning   = new AtomicBoolean();
	private final AtomicBoolean pendingResync = new AtomicBoolean();

	/**
	 * Maps a stored entity type to the JSON list key used in the payload, for example "venue" to
	 * "venue_list"; any other type gives null. applyNotes maps these keys back the other way.
	 */
	private String toListType( String noteType )
	{
		switch ( noteType )
		{
			case "event":
				return "schedule_list";

			case "event_type":
				return "index_list";

			case "venue":
				return "venue_list";

			case "attendee":
				return "attendee_list";

			default:
				return null;
		}
	}

	private void onNotesResponse( ApiRequest.ObjectCallback callback, boolean success,
	                              ApiRequest request, JSONObject object )
	{
		// The result callback runs before the running flag is cleared, so handleNotesResponse has
		// already handed applyNotes to the executor before any follow-up sync is requested.
		callback.onResult( success, request, object );

		// Catch the case where we want to run another sync after this one finished.
		if ( syncRunning.getAndSet( false ) )
			if ( pendingResync.getAndSet( false ) )
				requestSync();
	}

	private void performSync()
	{
		// buildPayload fills this list and the callback shares it, so the rows later marked
		// synchronised are the ones read for this request.
		final List<Integer> allSyncRowIds = new ArrayList<>();
		JSONObject requestData = buildPayload( allSyncRowIds );

		final ApiRequest request = createApiRequest( requestData );
		ApiRequest.ObjectCallback callback = createCallback( allSyncRowIds );

		// Create the request and associate its handler with the version tag.
		request.withVersionKey( "PREF_NOTES_SYNC_VERSION" )
				.setObjectCallback( ( success, request1, object ) -> onNotesResponse( callback, success, request1, object ) )
				.enqueue();
	}

	protected ApiRequest createApiRequest( JSONObject requestData )
	{
		// Create the API request for this data item.
		ApiRequest request = EbApiRequest.create( ApiEndpoint.note_sync );

		// With no unsynced rows the request is a GET carrying an empty "notes" parameter, so the
		// server's notes are still fetched; otherwise the rows go in the JSON body.
		if ( requestData.length() == 0 )
		{
			Map<String, Object> noRequestData = new HashMap<>();
			noRequestData.put( "notes", new JSONObject() );
			
			// Default GET.
			request.withParams( noRequestData ).get();
		}
		else
		{
			JSONObject body = new JSONObject();

			try
			{
				// Must give top level key to locate the inner data.
				body.put( "notes", requestData );
			}
			catch ( JSONException e )
			{
				Logger.debug( "NoteSyncApi", "createApiRequest: " + e.getMessage() );
			}

			// Send the JSON payload as body data.
			request.setJsonBody( body );
		}

		return request;
	}

	protected ApiRequest.ObjectCallback createCallback( List<Integer> allRowIds )
	{
		return (success, request, object) -> handleNotesResponse( allRowIds, success, request, object );
	}

	private void handleNotesResponse( List allRowIds, boolean success, ApiRequest request, JSONObject object )
	{
		// A failed request or a null body skips applyNotes, so markSynchronised is not called for
		// these rows.
		if ( success && object != null )
			AppExecutors.getDisk().execute( () -> applyNotesAsync( object, allRowIds ) );
	}

	protected JSONObject buildPayload( List<Integer> allRowIds )
	{
		JSONObject requestData = new JSONObject();
		Cursor cursor = FavoriteNotes.getUnsynchronisedFavorites();

		try
		{
			while ( cursor.moveToNext() )
			{
				// Assumes the column order rowid, entity type, object id, note, timestamp, active;
				// fieldIndex walks columns 1 to 5 in that order.
				int cursorRowId = cursor.getInt( 0 );   // ROWID.
				int fieldIndex = 1;
				String entityType = cursor.getString( fieldIndex++ );
				int objectId = cursor.getInt( fieldIndex++ );
				String noteText = cursor.getString( fieldIndex++ );
				String timestamp = cursor.getString( fieldIndex++ );
				int active = cursor.getInt( fieldIndex++ );

				allRowIds.add( cursorRowId );

				// Create the notes entry under its list type.
				final String jsonKey = toListType( entityType );

				// Each list array is created the first time its type appears, so rows of the same
				// type collect in one array.
				if ( !requestData.has( jsonKey ) )
					requestData.put( jsonKey, new JSONArray() );

				JSONArray favoritesArray = requestData.getJSONArray( jsonKey );
				JSONObject jsonRow = new JSONObject();
				jsonRow.put( "object_id", objectId );
				jsonRow.put( "note", noteText );
				// The stored timestamp is parsed as UTC and reformatted as ISO 8601 before
				// sending.
				String value = DateUtil.formatIso8601( DateUtil.parseUtcDateTime( timestamp ) );
				jsonRow.put( "timestamp", value );
				jsonRow.put( "active", active );
				favoritesArray.put( jsonRow );
			}
		}
		catch ( JSONException e )
		{
			// A JSONException ends the loop early; rows already added stay in the payload and in
			// allRowIds.
			Logger.debug( "NoteSyncApi", "createJsonPayload: " + e.getMessage() );
		}
		finally
		{
			// The cursor must be freed.
			CursorUtil.closeQuietly( cursor );
		}

		return requestData;
	}

	/**
	 * Starts a notes sync. If a sync is already running, another one is run after it completes.
	 */
	public void requestSync()
	{
		if ( !isEnabled() )
			return;

		// getAndSet checks and claims the flag in one atomic step, so concurrent callers cannot
		// both schedule performSync.
		if ( !syncRunning.getAndSet( true ) )
		{
			// Only run one sync on the queue at any time.
			AppExecutors.getDisk().execute( this::performSync );
		}
		else
		{
			// Flag that another sync should be run after the current one completes.
			pendingResync.set( true );
		}
	}

	public boolean isEnabled()
	{
		return ApiEndpoint.note_sync.isEnabled();
	}

	/**
	 * Applies the notes from the sync response and marks the sent rows as synced.
	 */
	protected void applyNotes( JSONObject object, List<Integer> allRowIds )
	{
		// Becomes true once any item is upserted; the change event is posted only in that case.
		boolean valid = false;
		JSONObject notes = object.optJSONObject( "notes" );

		if ( notes != null )
		{
			Iterator<String> noteTypes = notes.keys();
			SQLiteDatabase db = BaseDbModel.database();

			while ( noteTypes.hasNext() )
			{
				String jsonListName = noteTypes.next();
				JSONArray noteGroup = notes.optJSONArray( jsonListName );

				if ( noteGroup != null && noteGroup.length() > 0 )
				{
					// Wrap the inserts in a single transaction.
					db.beginTransaction();

					try
					{
						for ( int j = 0; j < noteGroup.length(); j++ )
						{
							try
							{
								JSONObject itemJson = noteGroup.getJSONObject( j );

								int objectId = itemJson.getInt( "object_id" );
								String noteValue = itemJson.getString( "note" );
								String timestampUtc = itemJson.getString( "timestamp" );
								int active = itemJson.getInt( "active" );

								// The list name gives a number and the number gives the object
								// type, for example "attendee_list" gives 3 and then "attendee".
								// An unknown list name leaves -1 and a null type, so that item is
								// skipped.
								int listType = -1;

								switch ( jsonListName )
								{
									case "schedule_list":
										listType = 0;
										break;
									case "index_list":
										listType = 1;
										break;
									case "venue_list":
										listType = 2;
										break;
									case "attendee_list":
										listType = 3;
										break;
								}

								String objectType = null;

								switch ( listType )
								{
									case 0:
										objectType = "event";
										break;
									case 1:
										objectType = "event_type";
										break;
									case 2:
										objectType = "venue";
										break;
									case 3:
										objectType = "attendee";
										break;
								}

								if ( objectType != null )
								{
									valid = true;
									FavoriteNotes.upsertFavorite( objectType, objectId, noteValue, active, timestampUtc );
								}
							}
							catch ( JSONException e )
							{
								Logger.debug( "NoteSyncApi", "Error when reading the notes sync response: " + e.getMessage() );
							}
						}

						db.setTransactionSuccessful();
					}
					finally
					{
						db.endTransaction();
					}
				}
			}
		}

		// The sent rows are marked synchronised after the server's notes are applied, even when
		// the response had no "notes" object.
		if ( !allRowIds.isEmpty() )
			FavoriteNotes.markSynchronised( allRowIds );

		if ( valid )
			AppUtils.runOnMainThread( () -> notifyNotesChanged() );
	}

	private void applyNotesAsync( JSONObject object, List allRowIds )
	{
		applyNotes( object, allRowIds );
	}

	private static void notifyNotesChanged()
	{
		EventBus.post( new FavoriteNotes.FavoritesChangedEvent() );
	}
}
