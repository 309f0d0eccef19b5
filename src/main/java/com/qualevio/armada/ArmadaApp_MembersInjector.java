/*
 * Fills ArmadaApp's three injected fields from providers held since construction. injectMembers
 * fetches the session manager and the telemetry observer immediately, but passes the HTTP client
 * as a lazy handle, so the client is built only when the app first calls get on it. The static
 * inject methods each assign one field and can also be called on their own.
 */
package com.qualevio.armada;

import com.qualevio.armada.data.telemetry.TelemetrySessionObserver;
import com.qualevio.armada.data.tracking.FirebaseSessionManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ArmadaApp_MembersInjector implements MembersInjector<ArmadaApp> {
  private final Provider<FirebaseSessionManager> firebaseSessionManagerProvider;

  private final Provider<TelemetrySessionObserver> telemetrySessionObserverProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Private, so instances come only from create.
   */
  private ArmadaApp_MembersInjector(Provider<FirebaseSessionManager> firebaseSessionManagerProvider,
      Provider<TelemetrySessionObserver> telemetrySessionObserverProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.firebaseSessionManagerProvider = firebaseSessionManagerProvider;
    this.telemetrySessionObserverProvider = telemetrySessionObserverProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public void injectMembers(ArmadaApp instance) {
    injectFirebaseSessionManager(instance, firebaseSessionManagerProvider.get());
    injectTelemetrySessionObserver(instance, telemetrySessionObserverProvider.get());
    // DoubleCheck.lazy wraps the provider so that the first get() builds the client and caches it;
    // every later get() on the same handle returns that instance.
    injectOkHttpClient(instance, DoubleCheck.lazy(okHttpClientProvider));
  }

  public static MembersInjector<ArmadaApp> create(
      Provider<FirebaseSessionManager> firebaseSessionManagerProvider,
      Provider<TelemetrySessionObserver> telemetrySessionObserverProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ArmadaApp_MembersInjector(firebaseSessionManagerProvider, telemetrySessionObserverProvider, okHttpClientProvider);
  }

  /**
   * Assigns the field directly, so ArmadaApp must keep this field non-private within its package;
   * the same holds for the other two setters.
   */
  public static void injectFirebaseSessionManager(ArmadaApp instance,
      FirebaseSessionManager firebaseSessionManager) {
    instance.firebaseSessionManager = firebaseSessionManager;
  }

  public static void injectTelemetrySessionObserver(ArmadaApp instance,
      TelemetrySessionObserver telemetrySessionObserver) {
    instance.telemetrySessionObserver = telemetrySessionObserver;
  }

  public static void injectOkHttpClient(ArmadaApp instance, Lazy<OkHttpClient> okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
