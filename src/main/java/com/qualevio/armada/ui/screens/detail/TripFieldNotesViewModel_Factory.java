/*
 * Builds TripFieldNotesViewModel instances for Dagger from a TripFieldNotesRepository provider and
 * a Context provider; get resolves both and passes them to newInstance, which runs the constructor
 * directly.
 */
package com.qualevio.armada.ui.screens.detail;

import android.content.Context;

import com.qualevio.armada.data.trip.TripFieldNotesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripFieldNotesViewModel_Factory implements Factory<TripFieldNotesViewModel> {
  private final Provider<TripFieldNotesRepository> repositoryProvider;

  /**
   * Which Context arrives here depends on the binding that supplies it, not on this class.
   */
  private final Provider<Context> contextProvider;

  private TripFieldNotesViewModel_Factory(Provider<TripFieldNotesRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TripFieldNotesViewModel get() {
    // The repository is resolved before the context, following Java's left-to-right argument
    // evaluation, and both are fetched again on every get.
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static TripFieldNotesViewModel_Factory create(
      Provider<TripFieldNotesRepository> repositoryProvider, Provider<Context> contextProvider) {
    return new TripFieldNotesViewModel_Factory(repositoryProvider, contextProvider);
  }

  public static TripFieldNotesViewModel newInstance(TripFieldNotesRepository repository,
      Context context) {
    return new TripFieldNotesViewModel(repository, context);
  }
}
