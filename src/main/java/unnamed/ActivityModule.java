/*
 * Gives Dagger the screen's support action bar, read from the activity each time it is provided;
 * it is null when the screen has no action bar.
 */
package unnamed;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import dagger.Module;
import dagger.Provides;

/** What a screen can have injected: its action bar. */
@Module
public class ActivityModule {
    private final AppCompatActivity activity;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Provides
    ActionBar provideActionBar() {
        return activity.getSupportActionBar();
    }
}
