/*
 * A JPanel that carries a required EventContext, using FlowLayout and double buffering as defaults
 * when a constructor omits them. It also holds static flags shared across the containers package.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class ContextPanel extends JPanel {

    protected final EventContext context;
	/**
	 * Read at entry by loops in CardPanel, ComponentTree, ContainerPanel and GridBagPanel; when
	 * true, each stops after its first element. ComponentTree.addNode may flip it.
	 */
	public static boolean singleIteration;
	public static boolean singleStep;
	public static boolean breakLoops;

	public ContextPanel(EventContext context) {
		this(new FlowLayout(), true, context);
	}

	public ContextPanel(boolean isDoubleBuffered, EventContext context) {
		this(new FlowLayout(), isDoubleBuffered, context);
	}

	public ContextPanel(LayoutManager layout, EventContext context) {
		this(layout, true, context);
	}

	/**
	 * All other constructors delegate here; context must be non-null.
	 */
	public ContextPanel(LayoutManager layout, boolean isDoubleBuffered, EventContext context){
		super(layout, isDoubleBuffered);
		Assert.notNull(context);
		this.context = context;
	}

	public EventContext getContext() {
		return context;
	}

}
