/*
 * Declares the dependency-injection component tree for the app. SingletonC is the root @Component
 * that holds the app-wide modules, and each other nested abstract class is a subcomponent created
 * from its parent through a Builder. The tree runs from SingletonC to ActivityRetainedC and
 * ServiceC, from ActivityRetainedC to ActivityC and ViewModelC, from ActivityC to FragmentC and
 * ViewC, and from FragmentC to ViewWithFragmentC. A parent learns of a child by installing that
 * child's builder module, which both registers the subcomponent and binds its Builder to the
 * matching Hilt builder interface. The entry-point interfaces each component implements are how
 * Hilt's component managers reach those builders and inject the app, the activity and the
 * services.
 */
package com.qualevio.armada;

import com.qualevio.armada.di.DatabaseModule;
import com.qualevio.armada.di.FirebaseApiModule;
import com.qualevio.armada.di.FirebaseBindingsModule;
import com.qualevio.armada.di.ManagerModule;
import com.qualevio.armada.di.NetworkModule;
import com.qualevio.armada.di.RouteModule;
import com.qualevio.armada.di.TelemetryModule;
import com.qualevio.armada.di.UpdateModule;
import com.qualevio.armada.service.fcm.ArmadaFirebaseMessagingService_GeneratedInjector;
import com.qualevio.armada.service.tracking.LocationTrackingService_GeneratedInjector;
import com.qualevio.armada.ui.components.AppUpdateViewModel_HiltModules;
import com.qualevio.armada.ui.components.SessionExpiredViewModel_HiltModules;
import com.qualevio.armada.ui.navigation.TelemetryViewModel_HiltModules;
import com.qualevio.armada.ui.navigation.TripDestinationViewModel_HiltModules;
import com.qualevio.armada.ui.route.TripRouteViewModel_HiltModules;
import com.qualevio.armada.ui.screens.admin.AdminViewModel_HiltModules;
import com.qualevio.armada.ui.screens.admin.TripEditViewModel_HiltModules;
import com.qualevio.armada.ui.screens.administration.TripCompletionDetailViewModel_HiltModules;
import com.qualevio.armada.ui.screens.administration.TripCompletionViewModel_HiltModules;
import com.qualevio.armada.ui.screens.dashboard.DashboardSummaryViewModel_HiltModules;
import com.qualevio.armada.ui.screens.detail.LiveTrackingViewModel_HiltModules;
import com.qualevio.armada.ui.screens.detail.TripDetailViewModel_HiltModules;
import com.qualevio.armada.ui.screens.detail.TripFieldNotesViewModel_HiltModules;
import com.qualevio.armada.ui.screens.driver.DriverViewModel_HiltModules;
import com.qualevio.armada.ui.screens.fleet.FleetMapViewModel_HiltModules;
import com.qualevio.armada.ui.screens.history.HistoryViewModel_HiltModules;
import com.qualevio.armada.ui.screens.login.LoginViewModel_HiltModules;
import com.qualevio.armada.ui.screens.manager.ManagerDashboardViewModel_HiltModules;
import com.qualevio.armada.ui.screens.notifications.NotificationViewModel_HiltModules;
import com.qualevio.armada.ui.screens.pic.PicViewModel_HiltModules;
import com.qualevio.armada.ui.screens.profile.ChangePasswordViewModel_HiltModules;
import com.qualevio.armada.ui.screens.profile.ProfileViewModel_HiltModules;
import com.qualevio.armada.ui.screens.splash.SplashViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class ArmadaApp_HiltComponents {
  /**
   * Private so the holder is never instantiated; only its nested types are used.
   */
  private ArmadaApp_HiltComponents() {
  }

  /**
   * Listing ViewWithFragmentC under subcomponents lets FragmentC, which installs this module,
   * create it; without the module in FragmentC, its ViewWithFragmentComponentBuilderEntryPoint
   * would have nothing to return.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which creates FragmentC instances through this module and hands the
   * builder out via FragmentComponentManager.FragmentComponentBuilderEntryPoint.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Same aliasing as above: the entry point asks for FragmentComponentBuilder, and this binding
     * answers with FragmentC.Builder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed by ActivityC, so ViewC is a sibling of FragmentC rather than its child; its
   * builder reaches callers through ViewComponentManager.ViewComponentBuilderEntryPoint.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC rather than ActivityC, so each ViewModelC hangs off the
   * retained component and sees its bindings but none of those installed in ActivityC or
   * FragmentC.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed only by ActivityRetainedC, whose ActivityComponentBuilderEntryPoint returns the
   * builder bound below, so an ActivityC can only be created beneath a retained component.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC; the ActivityRetainedComponentBuilderEntryPoint that SingletonC
   * implements is how a retained component is obtained from the application component.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, so ServiceC is a direct child of the root and sees only
   * singleton-level bindings plus its own.
   */
  @dagger.Module(
      subcomponents = ArmadaApp_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Empty because the methods Dagger needs on a subcomponent builder are inherited from the Hilt
     * builder interface; the same holds for every other nested Builder here.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Subcomponent(
      modules = ArmadaApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Created by ActivityC, so views built through this component see activity, retained and
   * singleton bindings but nothing installed in FragmentC.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Holds one BindsModule per injectable ViewModel plus Hilt's factory module. Each ViewModel
   * listed here also has its KeyModule in ActivityRetainedC, and the two lists are kept in step,
   * so adding a ViewModel means adding it to both.
   */
  @Subcomponent(
      modules = {
          AdminViewModel_HiltModules.BindsModule.class,
          AppUpdateViewModel_HiltModules.BindsModule.class,
          ChangePasswordViewModel_HiltModules.BindsModule.class,
          DashboardSummaryViewModel_HiltModules.BindsModule.class,
          DriverViewModel_HiltModules.BindsModule.class,
          FleetMapViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          LiveTrackingViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          ManagerDashboardViewModel_HiltModules.BindsModule.class,
          NotificationViewModel_HiltModules.BindsModule.class,
          PicViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          SessionExpiredViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          TelemetryViewModel_HiltModules.BindsModule.class,
          TripCompletionDetailViewModel_HiltModules.BindsModule.class,
          TripCompletionViewModel_HiltModules.BindsModule.class,
          TripDestinationViewModel_HiltModules.BindsModule.class,
          TripDetailViewModel_HiltModules.BindsModule.class,
          TripEditViewModel_HiltModules.BindsModule.class,
          TripFieldNotesViewModel_HiltModules.BindsModule.class,
          TripRouteViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          ArmadaApp_HiltComponents.FragmentCBuilderModule.class,
          ArmadaApp_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          ArmadaApp_HiltComponents.ActivityCBuilderModule.class,
          ArmadaApp_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          AdminViewModel_HiltModules.KeyModule.class,
          AppUpdateViewModel_HiltModules.KeyModule.class,
          ChangePasswordViewModel_HiltModules.KeyModule.class,
          DashboardSummaryViewModel_HiltModules.KeyModule.class,
          DriverViewModel_HiltModules.KeyModule.class,
          FleetMapViewModel_HiltModules.KeyModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          LiveTrackingViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          ManagerDashboardViewModel_HiltModules.KeyModule.class,
          NotificationViewModel_HiltModules.KeyModule.class,
          PicViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          SessionExpiredViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          TelemetryViewModel_HiltModules.KeyModule.class,
          TripCompletionDetailViewModel_HiltModules.KeyModule.class,
          TripCompletionViewModel_HiltModules.KeyModule.class,
          TripDestinationViewModel_HiltModules.KeyModule.class,
          TripDetailViewModel_HiltModules.KeyModule.class,
          TripEditViewModel_HiltModules.KeyModule.class,
          TripFieldNotesViewModel_HiltModules.KeyModule.class,
          TripRouteViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ArmadaFirebaseMessagingService_GeneratedInjector, LocationTrackingService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree: the listed modules supply the app-wide bindings, and the two builder modules
   * are how ActivityRetainedC and ServiceC are made. Both the jakarta and the javax Singleton
   * annotations are applied, so a binding scoped with either one is accepted here.
   * ArmadaApp_GeneratedInjector gives it injectArmadaApp, and its entry points hand out the
   * retained-component and service-component builders.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          FirebaseApiModule.class,
          FirebaseBindingsModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ManagerModule.class,
          NetworkModule.class,
          RouteModule.class,
          TelemetryModule.class,
          UpdateModule.class,
          ArmadaApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          ArmadaApp_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements ArmadaApp_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }
}
