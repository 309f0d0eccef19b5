/*
 * Gives the binds entry its class key as a string, which must match NotificationViewModel's fully
 * qualified name.
 */
package com.qualevio.armada.ui.screens.notifications;

public final class NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.qualevio.armada.ui.screens.notifications.NotificationViewModel";
}
