package com.elrorio.inet.managedtransfer;

/**
 * A message about a completed command (an ad hoc file transfer) to report by e-mail, as a {@link CommandEvent}: the command name
 * is the sender, the source path the recipient, the target path the subject.
 */
public interface AdHocTransferNotification {

    String getCommandName();

    String getSourcePath();

    String getTargetPath();

    String getMessage();

    void setHandled();
}
