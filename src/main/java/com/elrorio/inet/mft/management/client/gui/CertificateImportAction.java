/*
 * Runs a key-file import dialog in a loop until the user cancels. Each round stores what the user
 * entered under the alias typed into the panel, in the KeyStorePanel handler. Each round checks
 * the alias against the handler, then tries the panel's certificate importers and then its
 * public-key importers, and adds the first record obtained as a CertificateViewer or
 * PublicKeyItem. Failures, and rounds that add nothing, appear as error notifications before the
 * dialog is shown again. The static flag KeyStorePanel.loopOnce changes this flow: when set, a
 * duplicate alias does not skip the import, an add does not end the action, and an importer's
 * IOException ends the search.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class CertificateImportAction extends ContextAction {

    /**
     * Each resource key is built once at class load by passing a literal through prepareChars and
     * then decode; the keys are later resolved through StringResource, Notification or the
     * superclass.
     */
    private static final String importTitle = decode(prepareChars(""));
    private static final String dialogTitle = decode(prepareChars(""));
    private static final String certificateLabel = decode(prepareChars(""));
    private static final String errorTitle = decode(prepareChars(""));
    private static final String errorMessageTitle = decode(prepareChars(""));

    private static final String noImporterMessage = decode(prepareChars(""));
    private static final String duplicateAliasTitle = decode(prepareChars(""));
    private static final String duplicateAliasMessage = decode(prepareChars(""));

    /**
     * The constructor rejects null, so actionPerformed calls the handler without checks.
     */
    private final KeyStorePanel handler;
    public CertificateImportAction(EventContext context, KeyStorePanel handler) {
        super(context, dialogTitle, certificateLabel);
        Assert.notNull(handler);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {

        // The flag is read once per invocation, but importCertificate and importPublicKey read
        // KeyStorePanel.loopOnce again on each failure.
        boolean cycle = KeyStorePanel.loopOnce;
        // The same panel and dialog instances are shown again in every round of the loop below.
        KeyFileInputPanel panel = new KeyFileInputPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, importTitle).toString(), panel, context );

        // showDialog returns true on cancel, so the loop body runs after each confirmation and the
        // loop ends when the user cancels.
        while( !showDialog(dialog) ){
            String alias = panel.getAlias();
            // A duplicate alias is reported, and without the flag the import is skipped and the
            // dialog reappears.
            if(handler.containsAlias( alias )){
                showDuplicateAlias(alias);
                if( !cycle ){
                    continue;
                }
            }
            try{
                // Certificates are tried before public keys; when the flag is clear, a certificate
                // record ends the action before any public-key importer is called.
                CertificateRecord record = importCertificate( panel.getCertificateImporters() );
                if( record != null ){
                    handler.addCertificate( new CertificateViewer( context, alias, record ) );
                    if( !cycle ){
                        return;
                    }
                }
                PublicKeyRecord pgp = importPublicKey( panel.getPublicKeyImporters() );
                if( pgp != null ){
                    handler.addPublicKey( new PublicKeyItem( context, alias, pgp ) );
                    if( !cycle ){
                        return;
                    }
                }
                // Reached when the method has not returned; throwing here routes the message
                // through the same catch and notification as real failures.
                throw new Exception( new StringResource( context, noImporterMessage ).toString() );
            } catch( Throwable x ){
                showError( x );
            }
        }
    }

    /**
     * Shows the dialog, then calls dispose to release its native resources; a disposed Swing
     * window can be made visible again, so the next round can reuse it.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible( true );
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Calls the importers in array order and returns the first value obtained without an
     * IOException, even if that value is null. For example, if importer 0 throws IOException and
     * importer 1 returns a record, that record is returned when the flag is clear. An empty array
     * gives null.
     */
    private CertificateRecord importCertificate(CertificateImporter[] importers){
        for( int i = 0; i < importers.length; i++ ){
            try{
                return importers[ i ].getCertificate();
            } catch( IOException x ){
                if( KeyStorePanel.loopOnce ){
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Same search as importCertificate, for public keys; exceptions other than IOException reach
     * the catch in actionPerformed.
     */
    private PublicKeyRecord importPublicKey(PublicKeyImporter[] importers){
        for( int i = 0; i < importers.length; i++ ){
            try{
                return importers[ i ].getPublicKey();
            } catch( IOException x ){
                if( KeyStorePanel.loopOnce ){
                    return null;
                }
            }
        }
        return null;
    }

    private void showDuplicateAlias( String name ){
        new Notification(context, duplicateAliasTitle, duplicateAliasMessage, Notification.ERROR).show( name );
    }

    /**
     * Falls back to toString when the message is null, so an exception without a message still
     * shows its class name.
     */
    private void showError( Throwable x ){
        String text = x.getMessage();
        if( text == null ){
            text = x.toString();
        }
        new Notification(context,errorTitle, errorMessageTitle, Notification.ERROR).show( text );
    }

    /**
     * A one-character literal is XORed with 0x52 here and then again by decode at index 0; longer
     * literals pass through unchanged.
     */
    private static char[] prepareChars(String str){
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x52;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5; for example,
     * index 7 gives 7 % 5 = 2 and key 65. The result is interned.
     */
    private static String decode(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] ^= 49;
                    break;
                case 1:
                    chars[i] ^= 43;
                    break;
                case 2:
                    chars[i] ^= 65;
                    break;
                case 3:
                    chars[i] ^= 47;
                    break;
                default:
                    chars[i] ^= 82;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
