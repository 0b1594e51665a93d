/*
 * Builds the client's navigation tree. The root is a ServiceNode created from the given context
 * and services. Each NavigationNodes group is hung under that root as one domain node with
 * fourteen child nodes. For a given group, addNodes must run before removeNodes. Removal detaches
 * every child before it detaches the domain node itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class ClientTreePane extends TreeNavigationPane
{

    public ClientTreePane(EventContext context, ClientServices services)
    {
        // The root is created once here, so every domain node added later hangs beneath this
        // single ServiceNode.
        super(new ServiceNode(context, services));
        setBorder(UITools.createRecommendedBorder());
    }

    public void addNodes(NavigationNodes nodes)
    {
        // The domain node is attached to the root first, so it already exists as a parent when its
        // fourteen children are added beneath it in order.
        JComponent domain = nodes.getDomainNode();
        addNode(getRoot(), domain);
        addNode(domain, nodes.getFirstChildNode());
        addNode(domain, nodes.getSecondChildNode());
        addNode(domain, nodes.getThirdChildNode());
        addNode(domain, nodes.getFourthChildNode());
        addNode(domain, nodes.getFifthChildNode());
        addNode(domain, nodes.getSixthChildNode());
        addNode(domain, nodes.getSeventhChildNode());
        addNode(domain, nodes.getEighthChildNode());
        addNode(domain, nodes.getNinthChildNode());
        addNode(domain, nodes.getTenthChildNode());
        addNode(domain, nodes.getEleventhChildNode());
        addNode(domain, nodes.getTwelfthChildNode());
        addNode(domain, nodes.getThirteenthChildNode());
        addNode(domain, nodes.getFourteenthChildNode());
    }

    public void removeNodes(NavigationNodes nodes)
    {
        // All children are detached first and the domain node comes last, so no child is ever
        // removed after its parent has left the tree.
        removeNode(nodes.getFourteenthChildNode());
        removeNode(nodes.getThirteenthChildNode());
        removeNode(nodes.getTwelfthChildNode());
        removeNode(nodes.getEleventhChildNode());
        removeNode(nodes.getTenthChildNode());
        removeNode(nodes.getNinthChildNode());
        removeNode(nodes.getSeventhChildNode());
        removeNode(nodes.getEighthChildNode());
        removeNode(nodes.getSixthChildNode());
        removeNode(nodes.getFifthChildNode());
        removeNode(nodes.getFourthChildNode());
        removeNode(nodes.getThirdChildNode());
        removeNode(nodes.getSecondChildNode());
        removeNode(nodes.getFirstChildNode());
        removeNode(nodes.getDomainNode());
    }
}
