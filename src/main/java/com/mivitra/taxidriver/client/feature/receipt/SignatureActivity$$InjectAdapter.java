/*
 * Lets Dagger create and inject SignatureActivity. attach resolves the ActionBar binding and the
 * BaseActivity members binding, and getDependencies reports both as members-injection needs.
 * injectMembers sets actionBar and then hands the object to the parent binding. attach must run
 * before get or injectMembers, since both binding fields start null.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseActivity;

public final class SignatureActivity$$InjectAdapter extends Binding<SignatureActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseActivity> supertype;

  public SignatureActivity$$InjectAdapter() {
    // The first key provides the activity, the members/ key injects an existing one, and false
    // marks it as not a singleton, so each get builds a new instance.
    super("com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", false, SignatureActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignatureActivity.class, getClass().getClassLoader());
    // The parent binding is requested under the BaseActivity members key.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/unnamed.BaseActivity", SignatureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignatureActivity get() {
    SignatureActivity result = new SignatureActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignatureActivity object) {
    object.actionBar = actionBar.get();
    supertype.injectMembers(object);
  }

}
