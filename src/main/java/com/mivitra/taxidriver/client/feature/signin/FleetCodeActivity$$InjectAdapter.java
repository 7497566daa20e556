/*
 * A Dagger binding that builds a FleetCodeActivity, fills its injected ActionBar field and then
 * passes the object to BaseActivity's members binding for the superclass fields. attach must run
 * before get or injectMembers, because both adapters stay null until the linker resolves them.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseActivity;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity> {
  private Binding<ActionBar> actionBarAdapter;
  private Binding<BaseActivity> superAdapter;

  public FleetCodeActivity$$InjectAdapter() {
    // The first key is the provide key, the second is the members key used for field injection,
    // and false marks the binding as not a singleton.
    super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBarAdapter = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // Superclass members are resolved under BaseActivity's members key.
    superAdapter = (Binding<BaseActivity>) linker.requestBinding("members/unnamed.BaseActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as members-injection dependencies, since the activity only receives
    // fields and takes no constructor arguments.
    injectMembersBindings.add(actionBarAdapter);
    injectMembersBindings.add(superAdapter);
  }

  @Override
  public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FleetCodeActivity object) {
    // The activity's own field is filled before the BaseActivity members binding fills the
    // inherited ones.
    object.actionBar = actionBarAdapter.get();
    superAdapter.injectMembers(object);
  }
}
