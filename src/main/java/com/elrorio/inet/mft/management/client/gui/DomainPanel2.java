/*
 * Builds and holds every navigation panel for one domain. The constructor creates them all up
 * front from one event context and descriptor: a statistics panel that stands for the domain node,
 * plus fourteen child panels. The numbered getters hand these panels to the navigation tree, and
 * destroy releases all fifteen. A Throwable from any panel constructor propagates out of the
 * constructor, so no DomainPanel2 is returned. The domain name is read from the descriptor once
 * and kept.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JComponent;

public final class DomainPanel2 implements NavigationNodes {
	private final String name;
	private final StatisticsPanel statisticsPanel;
	private final DomainTab settingsPanel;
	private final DomainPanel3 accountsPanel;
	private final DomainEditorPanel eventsPanel;
	private final DomainServicePanel2 directoriesPanel;
	private final DomainRulesPanel schedulesPanel;
	private final PasswordServicePanel logsPanel;
	private final ServiceLimitsPanel alertsPanel;
	private final DomainTriggersPanel sessionsPanel;
	private final DomainServicePanel filtersPanel;
	private final DomainTabsPanel keysPanel;
	private final DirectoryMonitorTab certificatesPanel;
	private final ReportsPanel quotasPanel;
	private final ReportsPanel2 notificationsPanel;
	private final DirectoryMonitorPanel2 advancedPanel;

	/**
	 * The statistics panel and the DirectoryMonitorTab are built from the domain name alone, and
	 * the rest from the whole descriptor. Only the statistics panel receives the client services,
	 * which it passes on to its reset action.
	 */
	public DomainPanel2(EventContext context, DomainDescriptor descriptor, ClientServices services) throws Throwable {
		this.name = descriptor.getName();
		this.statisticsPanel = new StatisticsPanel(context, descriptor.getName(), services);
		this.settingsPanel = new DomainTab(context, descriptor);
		this.accountsPanel = new DomainPanel3(context, descriptor);
		this.eventsPanel = new DomainEditorPanel(context, descriptor);
		this.quotasPanel = new ReportsPanel(context, descriptor);
		this.directoriesPanel = new DomainServicePanel2(context, descriptor);
		this.schedulesPanel = new DomainRulesPanel(context, descriptor);
		this.logsPanel = new PasswordServicePanel(context, descriptor);
		this.alertsPanel = new ServiceLimitsPanel(context, descriptor);
		this.sessionsPanel = new DomainTriggersPanel(context, descriptor);
		this.filtersPanel = new DomainServicePanel(context, descriptor);
		this.keysPanel = new DomainTabsPanel(context, descriptor);
		this.certificatesPanel = new DirectoryMonitorTab(context, descriptor.getName());
		this.notificationsPanel = new ReportsPanel2(context, descriptor);
		this.advancedPanel = new DirectoryMonitorPanel2(context, descriptor);
	}

	public String getName() {
		return name;
	}

	/**
	 * The statistics panel serves as the domain's own node. The child getters below return panels
	 * in a fixed order that differs from the field declaration order; for example, the fourth
	 * child is quotasPanel and the fifth is directoriesPanel.
	 */
	public JComponent getDomainNode() {
		return statisticsPanel;
	}

	public JComponent getFirstChildNode() {
		return settingsPanel;
	}

	public JComponent getSecondChildNode() {
		return accountsPanel;
	}

	public JComponent getThirdChildNode() {
		return eventsPanel;
	}

	public JComponent getFourthChildNode() {
		return quotasPanel;
	}

	public JComponent getFifthChildNode() {
		return directoriesPanel;
	}

	public JComponent getSixthChildNode() {
		return schedulesPanel;
	}

	public JComponent getSeventhChildNode() {
		return logsPanel;
	}

	public JComponent getEighthChildNode() {
		return alertsPanel;
	}

	public JComponent getNinthChildNode() {
		return sessionsPanel;
	}

	public JComponent getTenthChildNode() {
		return filtersPanel;
	}

	public JComponent getEleventhChildNode() {
		return keysPanel;
	}

	public JComponent getTwelfthChildNode() {
		return certificatesPanel;
	}

	public JComponent getThirteenthChildNode() {
		return notificationsPanel;
	}

	public JComponent getFourteenthChildNode() {
		return advancedPanel;
	}

	/**
	 * Each of the fifteen panels is destroyed exactly once. For the statistics panel this unbinds
	 * it from the event context, so it no longer receives statistics events. Any panel added to
	 * the constructor needs a matching destroy call here.
	 */
	public void destroy() {
		statisticsPanel.destroy();
		settingsPanel.destroy();
		accountsPanel.destroy();
		eventsPanel.destroy();
		quotasPanel.destroy();
		directoriesPanel.destroy();
		schedulesPanel.destroy();
		logsPanel.destroy();
		alertsPanel.destroy();
		sessionsPanel.destroy();
		filtersPanel.destroy();
		notificationsPanel.destroy();
		keysPanel.destroy();
		certificatesPanel.destroy();
		advancedPanel.destroy();
	}
}
