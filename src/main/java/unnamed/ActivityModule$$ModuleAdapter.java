/*
 * Describes ActivityModule to the Dagger 1 runtime without reflection: which classes the object
 * graph may inject and which bindings the module adds. The only binding is the ActionBar. Its
 * provider has no singleton scope and calls provideActionBar on the module instance every time it
 * is asked.
 */
package unnamed;

import android.support.v7.app.ActionBar;

import javax.inject.Provider;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Written by hand in place of what dagger-compiler generates for {@link ActivityModule}. INJECTS
 * names every class passed to {@link BaseActivity#inject(Object)}.
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * The keys are "members/" plus fully qualified names. ObjectGraph.inject refuses a class that is
   * not listed here, so any new class passed to BaseActivity.inject must be added.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity",
      "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity",
      "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment",
      "members/com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment",
      "members/com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog",
      "members/com.mivitra.taxidriver.client.feature.location.SearchLocationActivity",
      "members/com.mivitra.taxidriver.client.feature.drop.NavigationActivity",
      "members/com.mivitra.taxidriver.client.feature.home.MainActivity",
      "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity",
      "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity",
      "members/com.mivitra.taxidriver.client.feature.home.HomeFragment",
      "members/com.mivitra.taxidriver.client.feature.home.SelectCarActivity",
      "members/com.mivitra.taxidriver.client.feature.report.ReportFragment",
      "members/com.mivitra.taxidriver.client.feature.report.SettlementActivity",
      "members/com.mivitra.taxidriver.client.feature.location.SearchLocationFragment",
  };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public ActivityModule$$ModuleAdapter() {
    // The arguments follow ModuleAdapter's constructor order: injects, static injections,
    // overrides false, includes, complete true, library false.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public void getBindings(BindingsGroup bindings, ActivityModule module) {
    // The key is the ActionBar's fully qualified name and must match the key given in the provider
    // adapter's constructor.
    bindings.contributeProvidesBinding("android.support.v7.app.ActionBar",
        new ProvideActionBarProvidesAdapter(module));
  }

  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar>
      implements Provider<ActionBar> {
    private final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      // With NOT_SINGLETON, every lookup calls the module again and gets the action bar as it is
      // at that moment.
      super("android.support.v7.app.ActionBar", NOT_SINGLETON, "unnamed.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ActionBar get() {
      return module.provideActionBar();
    }
  }
}
