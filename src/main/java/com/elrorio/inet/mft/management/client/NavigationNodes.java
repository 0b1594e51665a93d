package com.elrorio.inet.mft.management.client;

import javax.swing.JComponent;

/**
 * The nodes one domain adds to the management client's navigation tree: the domain's own node
 * and the fourteen nodes below it.
 */
public interface NavigationNodes {
    /**
     * The child nodes have fixed getters, so adding a child means adding a getter to every
     * implementation.
     */
    String getName();

    JComponent getDomainNode();

    JComponent getFirstChildNode();

    JComponent getSecondChildNode();

    JComponent getThirdChildNode();

    JComponent getFourthChildNode();

    JComponent getFifthChildNode();

    JComponent getSixthChildNode();

    JComponent getSeventhChildNode();

    JComponent getEighthChildNode();

    JComponent getNinthChildNode();

    JComponent getTenthChildNode();

    JComponent getEleventhChildNode();

    JComponent getTwelfthChildNode();

    JComponent getThirteenthChildNode();

    JComponent getFourteenthChildNode();

    void destroy();
}
