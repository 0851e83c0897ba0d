package media.player;

import android.content.Context;
import android.net.Uri;

/**
 * Creates an AudioPlayer for a URI. playerType selects which player source is used.
 */
public interface PlayerFactory {
  AudioPlayer createPlayer(Context context, Uri uri, int playerType);
}
