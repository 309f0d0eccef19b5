/*
 * Builds a new SessionExpiredViewModel on each get() by resolving the SessionExpiredNotifier
 * provider and passing the result to newInstance.
 */
package com.qualevio.armada.ui.components;

import com.qualevio.armada.data.session.SessionExpiredNotifier;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionExpiredViewModel_Factory implements Factory<SessionExpiredViewModel> {
  private final Provider<SessionExpiredNotifier> notifierProvider;

  private SessionExpiredViewModel_Factory(Provider<SessionExpiredNotifier> notifierProvider) {
    this.notifierProvider = notifierProvider;
  }

  @Override
  public SessionExpiredViewModel get() {
    // Resolving here rather than in create defers obtaining the notifier until a view model is
    // actually requested.
    return newInstance(notifierProvider.get());
  }

  public static SessionExpiredViewModel_Factory create(
      Provider<SessionExpiredNotifier> notifierProvider) {
    return new SessionExpiredViewModel_Factory(notifierProvider);
  }

  /**
   * A static entry point for callers that already hold a notifier and need no provider.
   */
  public static SessionExpiredViewModel newInstance(SessionExpiredNotifier notifier) {
    return new SessionExpiredViewModel(notifier);
  }
}
