/*
 * Builds and injects HomeFragment for Dagger. attach must run first: it looks up the ActionBar
 * binding and DriverFragment's members binding through the Linker, and getDependencies reports
 * both so the graph can check them. get creates a fragment with the no-argument constructor and
 * passes it to injectMembers, which sets actionBar and then fills the inherited fields.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.v7.app.ActionBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import unnamed.DriverFragment;

public final class HomeFragment$$InjectAdapter
	extends Binding<HomeFragment>
{
	private Binding<ActionBar> actionBarAdapter;
	private Binding<DriverFragment> driverFragmentAdapter;
	
	public HomeFragment$$InjectAdapter()
	{
		super (
			"com.mivitra.taxidriver.client.feature.home.HomeFragment",
			"members/com.mivitra.taxidriver.client.feature.home.HomeFragment",
			false,
			HomeFragment.class);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void attach(
		Linker linker)
	{
		this.actionBarAdapter = (Binding<ActionBar>)linker.requestBinding ("android.support.v7.app.ActionBar", HomeFragment.class, getClass ().getClassLoader ());
		// Asks for DriverFragment's members binding rather than a provider, because it only
		// injects the inherited fields of a HomeFragment that already exists.
		this.driverFragmentAdapter = (Binding<DriverFragment>)linker.requestBinding ("members/unnamed.DriverFragment", HomeFragment.class, getClass ().getClassLoader (), false, true);
	}
	
	@Override
	public void getDependencies(
		Set<Binding<?>> getBindings,
		Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add (this.actionBarAdapter);
		injectMembersBindings.add (this.driverFragmentAdapter);
	}
	
	@Override
	public HomeFragment get()
	{
		HomeFragment result = new HomeFragment();
		injectMembers (result);
		return result;
	}
	
	@Override
	public void injectMembers(
		HomeFragment object)
	{
		object.actionBar = this.actionBarAdapter.get ();
		this.driverFragmentAdapter.injectMembers (object);
	}
}
