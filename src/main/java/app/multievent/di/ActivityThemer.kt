/*
 * Combines the base activity themer with an inverted theme, status bar theming and the given
 * ThemeProvider's action bar theming.
 */
package app.multievent.di

import androidx.appcompat.app.AppCompatActivity
import ui.theme.ActivityThemer as BaseActivityThemer
import ui.theme.InvertedTheme
import ui.theme.StatusBarThemer

class ActivityThemer(activity: AppCompatActivity, megTheme: ThemeProvider) : BaseActivityThemer(activity, InvertedTheme(activity), StatusBarThemer(), ActionBarThemer(megTheme))
