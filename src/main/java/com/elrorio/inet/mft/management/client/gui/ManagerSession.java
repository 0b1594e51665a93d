/*
 * Holds the manager configuration, its enabled flag and the managed service for one session.
 * create loads the configuration through a ConfigurationAccessor and gets the service from a
 * dispatched DescriptorEvent. start saves the configuration and then dispatches a ServiceEvent2
 * for the service.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationAccessor;
import com.elrorio.inet.mft.management.client.ConfigurationSaver;
import com.elrorio.inet.mft.management.client.ManagedItem;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ManagerSession   {

  private final EventContext context;
  private ManagerConfiguration configuration;
  private boolean enabled;
  private ManagedItem service;

  /**
   * Fails with an assertion if the accessor yields no configuration or the event yields no
   * descriptor, because both setters reject null.
   */
  public static ManagerSession create(EventContext context) throws Exception {
    ConfigurationAccessor accessor = new ConfigurationAccessor(context).load();
    DescriptorEvent event = new DescriptorEvent(context).dispatch();
    ManagerSession session = new ManagerSession(context);
    session.setConfiguration(accessor.getConfiguration());
    session.setEnabled(accessor.isEnabled());
    session.setService(event.getDescriptor());
    return session;
  }

  /**
   * Private, so sessions come from create, which fills every field.
   */
  private ManagerSession(EventContext context) {
    Assert.notNull(context);
    this.context = context;
  }

  public ManagerConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(ManagerConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public ManagedItem getService() {
    return service;
  }

  public void setService(ManagedItem service) {
    Assert.notNull(service);
    this.service = service;
  }

  /**
   * Saving comes first, so the service event is sent only after the configuration has been
   * written. If save throws, no event is dispatched.
   */
  public void start() throws Exception {
    new ConfigurationSaver(context, configuration, enabled).save();
    new ServiceEvent2(context, service).dispatch();
  }

}
