/*
 * Builds TripCompletionDetailViewModel objects for dependency injection. create keeps providers
 * for the lifecycle repository, the session DAO and the admin document draft store. Each get asks
 * all three for a value and passes them to newInstance, which forwards them unchanged to the
 * TripCompletionDetailViewModel constructor.
 */
package com.qualevio.armada.ui.screens.administration;

import com.qualevio.armada.data.local.UserSessionDao;
import com.qualevio.armada.data.pod.AdminDocumentDraftStore;
import com.qualevio.armada.data.trip.TripLifecycleRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TripCompletionDetailViewModel_Factory implements Factory<TripCompletionDetailViewModel> {
  private final Provider<TripLifecycleRepository> repositoryProvider;

  private final Provider<UserSessionDao> sessionsProvider;

  private final Provider<AdminDocumentDraftStore> draftsProvider;

  private TripCompletionDetailViewModel_Factory(
      Provider<TripLifecycleRepository> repositoryProvider,
      Provider<UserSessionDao> sessionsProvider,
      Provider<AdminDocumentDraftStore> draftsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionsProvider = sessionsProvider;
    this.draftsProvider = draftsProvider;
  }

  @Override
  public TripCompletionDetailViewModel get() {
    // Every call reads the providers again and builds a new view model. The factory keeps no
    // instance, so whether the repository, DAO or draft store is shared depends only on the
    // providers.
    return newInstance(repositoryProvider.get(), sessionsProvider.get(), draftsProvider.get());
  }

  public static TripCompletionDetailViewModel_Factory create(
      Provider<TripLifecycleRepository> repositoryProvider,
      Provider<UserSessionDao> sessionsProvider,
      Provider<AdminDocumentDraftStore> draftsProvider) {
    return new TripCompletionDetailViewModel_Factory(repositoryProvider, sessionsProvider, draftsProvider);
  }

  public static TripCompletionDetailViewModel newInstance(TripLifecycleRepository repository,
      UserSessionDao sessions, AdminDocumentDraftStore drafts) {
    return new TripCompletionDetailViewModel(repository, sessions, drafts);
  }
}
