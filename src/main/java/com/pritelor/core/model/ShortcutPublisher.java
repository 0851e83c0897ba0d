/*
 * Turns stored shortcut rows into the launcher's dynamic shortcuts. publishShortcuts reads the
 * rows on the disk executor, skips untitled ones, and stops at the platform's per-activity limit.
 * Each shortcut opens the given activity with a VIEW intent carrying its link, and its id is the
 * row serial as a string. Its icon is drawn at the maximum icon size as a filled circle with a
 * tinted drawable centered on it. setDynamicShortcuts replaces the whole published set, so rows
 * that are gone disappear from the launcher, and clearShortcuts removes them all.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.content.Theme;

import java.util.ArrayList;
import java.util.List;

import resources.ColorIds;
import resources.DrawableIds;

import app.sync.AppExecutors;

public class ShortcutPublisher {

    private final Context context;
    private final ShortcutManager shortcutManager;
    private final Class activityClass;

    public ShortcutPublisher(final Context context, final Class activityClass) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    /**
     * For a 96x96 size the circle has centre (48, 48) and radius 43.2, and the drawable fills
     * bounds 19..76 on both axes. The centre uses integer division, so a width of 95 gives 47.
     */
    private Icon createIcon(final AppShortcut shortcut,
                            final Point size,
                            final Rect bounds,
                            final Paint background,
                            final int iconTint) {

        String pictureUrl = shortcut.getPictureUrl();
        if (TextUtils.isEmpty(pictureUrl)) {
            // An empty picture name falls back to this fixed drawable name.
            pictureUrl = "nav_eventbase";
        }

        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float centerX = size.x / 2;
        float centerY = size.y / 2;
        float radius = size.y * 0.45f;

        canvas.drawCircle(centerX, centerY, radius, background);

        // If the theme has no drawable under that name, the packaged fallback icon is used
        // instead.
        Drawable drawable = Theme.getDrawableByName(pictureUrl, true);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, DrawableIds.shortcutFallbackIcon);
        }

        drawable.setBounds(bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom);

        drawable.setTint(iconTint);

        drawable.draw(canvas);

        return Icon.createWithBitmap(bitmap);
    }

    /**
     * Work runs on the disk executor because loadShortcuts queries the database. Skipped rows do
     * not use up slots: with a limit of 4 and five rows where the second has no title, rows 1, 3,
     * 4 and 5 are published.
     */
    public void publishShortcuts(final ShortcutDao shortcutDao) {
        AppExecutors.getDisk().execute(new Runnable() {
            @Override
            public void run() {
                List<AppShortcut> dynamicShortcuts = shortcutDao.loadShortcuts();

                List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

                final int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity();

                int maxIconWidth = shortcutManager.getIconMaxWidth();
                int maxHeight = shortcutManager.getIconMaxHeight();
                Point size = new Point(maxIconWidth, maxHeight);

                // The drawable occupies the middle 60% of the icon on each axis, inside the circle
                // of radius 0.45 of the height.
                Rect bounds = new Rect((int) (size.x*0.2),
                        (int) (size.y * 0.2),
                        (int) (size.x * 0.8),
                        (int) (size.y * 0.8));

                final int iconColor = ContextCompat.getColor(context, ColorIds.shortcutIcon);

                int themeColor = ContextCompat.getColor(context, ColorIds.shortcutBackground);

                // One Paint, size and bounds are built per publish and shared by every icon drawn
                // in the loop.
                Paint background = new Paint();
                background.setColor(themeColor);

                for (int i = 0; i < dynamicShortcuts.size()
                        && shortcutInfoList.size() < maxShortcuts; ++i) {

                    AppShortcut shortcut = dynamicShortcuts.get(i);

                    String title = shortcut.getTitle();

                    if (TextUtils.isEmpty(title)) {
                        continue;
                    }

                    // SINGLE_TOP with CLEAR_TOP lets an existing instance of the activity receive
                    // the link instead of a new copy being stacked on top of it.
                    Intent launchIntent = new Intent(context, activityClass)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(shortcut.getLinkUri())
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Icon icon = createIcon(shortcut, size, bounds, background, iconColor);

                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context,
                            String.valueOf(shortcut.getSerial()))
                            .setShortLabel(title)
                            .setIcon(icon)
                            .setIntent(launchIntent)
                            .build();

                    shortcutInfoList.add(shortcutInfo);
                }

                // Called even when the list is empty, which then clears any previously published
                // dynamic shortcuts.
                shortcutManager.setDynamicShortcuts(shortcutInfoList);
            }
        });
    }

    public void clearShortcuts() {
        shortcutManager.removeAllDynamicShortcuts();
    }
}
