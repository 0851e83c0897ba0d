/*
 * Builds ExoMediaPlayer instances and picks their source: a URI source reading through a
 * user-agent data source, or a fallback source.
 */
package media.player;

import android.content.Context;
import android.net.Uri;

import app.resources.StringIds;

import datasource.DataSourceFactories;

import media.source.FallbackPlayerSource;
import media.source.PlayerSource;
import media.source.UriPlayerSource;

public class DefaultPlayerFactory implements PlayerFactory {
  public AudioPlayer createPlayerWithType(Context context, Uri playerUri, int playerType,
      int maxDownloads) {
    PlayerSource playerSource;
    // Only type 0 with maxDownloads 3 loads the URI. Because createPlayer passes 3,
    // createPlayer(ctx, uri, 0) streams the URI, while type 1 or a maximum of 2 gets
    // FallbackPlayerSource.
    if (playerType == 0 && maxDownloads == 3) {
      playerSource = new UriPlayerSource(
          context,
          DataSourceFactories.create(
              context, context.getString(StringIds.userAgent)),
          playerUri);
    } else {
      playerSource = new FallbackPlayerSource();
    }

    return new ExoMediaPlayer(playerSource);
  }

  @Override
  public AudioPlayer createPlayer(Context context, Uri playerUri, int playerType) {
    return createPlayerWithType(context, playerUri, playerType, 3);
  }
}
