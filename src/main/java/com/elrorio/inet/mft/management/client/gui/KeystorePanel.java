/*
 * A settings panel with three tabs: key pairs, a key store holding certificate and public-key maps
 * with aliases, and key rings built from an algorithms source. Each getter delegates to the
 * sub-panel that owns that data, so it returns that tab's current state rather than the values
 * passed to the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.AlgorithmsSource;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystorePanel
        extends AbstractSettingsPanel
{

    private final com.elrorio.inet.mft.management.client.gui.certificates.KeyPairPanel keyPairPanel;
    private final KeyStorePanel keyStorePanel;
    private final com.elrorio.inet.mft.management.client.gui.credentials.KeyRingPanel keyRingPanel;

    public KeystorePanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap,
                         AlgorithmsSource algorithms, String[ ] aliases)
    {
        super(context);
        keyPairPanel = new com.elrorio.inet.mft.management.client.gui.certificates.KeyPairPanel(
                this.context, keyPairMap);
        keyStorePanel = new KeyStorePanel(this.context, certificateMap, publicKeyMap, aliases);
        keyRingPanel = new com.elrorio.inet.mft.management.client.gui.credentials.KeyRingPanel(this.context, algorithms);
        // Called only after all three sub-panels exist; tab titles come from each panel's
        // toString, and the tab order is fixed as key pair, key store, key ring.
        addTabs();
    }

    public CertificateMap getCertificateMap()
    {
        return keyStorePanel.getCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap()
    {
        return keyStorePanel.getPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap()
    {
        return keyPairPanel.getKeyPairMap();
    }

    public AlgorithmsSource getAlgorithms()
    {
        // The algorithms come from the key ring panel's getKeyRings.
        return keyRingPanel.getKeyRings();
    }

    private void addTabs()
    {
        tabs.addTab(keyPairPanel.toString(), keyPairPanel);
        tabs.addTab(keyStorePanel.toString(), keyStorePanel);
        tabs.addTab(keyRingPanel.toString(), keyRingPanel);
    }

}
