package com.elrorio.inet.managedtransfer;

/**
 * A message about a failed command to report by e-mail, as a {@link CommandFailedEvent}: the command name
 * is the sender, the source path the recipient, the target path the subject.
 */
public interface EmailNotification {

    String getCommandName();

    String getSourcePath();

    String getTargetPath();

    String getMessage();

    void setHandled();
}
