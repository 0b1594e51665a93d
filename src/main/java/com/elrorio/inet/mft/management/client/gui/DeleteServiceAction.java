/*
 * Deletes the service in the selected row of a table after the user confirms. actionPerformed
 * reads the selected row, takes its descriptor from the ServiceTableModel, builds a type-specific
 * message and shows it in a Confirmation, and only a positive answer removes the row. FTP and SFTP
 * descriptors add host and port as a message argument, while HTTP, WebDAV and any other type use a
 * fixed resource key. The action label, the description and the resource keys are static strings
 * set once at class initialization.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteServiceAction extends ContextAction
{
   /**
    * The table must be non-null, and its model must be a ServiceTableModel, or actionPerformed
    * fails with a ClassCastException.
    */
   public DeleteServiceAction(EventContext pEventContext, JTable table)
   {
      super(pEventContext, name, description);
      Assert.notNull(table);
      this.table = table;
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      int row = table.getSelectedRow();
      // A value of -1 means no row is selected, so the action silently does nothing.
      if(row == -1)
         return;
      ServiceTableModel model = (ServiceTableModel)table.getModel();
      ServiceDescriptor descriptor = model.getDescriptor(row);
      // A declined or closed confirmation leaves the model untouched, because the row is removed
      // only when confirmDelete returns true.
      if(confirmDelete(descriptor))
      {
         model.removeDescriptor(row);
      }
   }

   private boolean confirmDelete(ServiceDescriptor pDescriptor)
   {
      // The message is built before the dialog opens, so the descriptor is read while the row is
      // still present.
      String message = describeService(pDescriptor);
      Confirmation confirmation = new Confirmation(context, confirmTitle, message);
      return confirmation.show();
   }

   /**
    * The instanceof checks run in order and the first match decides the message; a null descriptor
    * matches none of them and gets the default text.
    */
   private String describeService(ServiceDescriptor pDescriptor)
   {
      Object[] args;
      String destination;
      if(pDescriptor instanceof FtpServiceDescriptor)
      {
         FtpServiceDescriptor descriptor = (FtpServiceDescriptor)pDescriptor;
         // The destination is the host, then a literal separator, then the port, joined into a
         // single string that becomes the only argument to the resource.
         destination = new StringBuffer().append(descriptor.getHost()).append("").append(descriptor.getPort())
               .toString();
         args = new Object[] {
            destination
         };
         return new StringResource(context, ftpMessageKey, args).toString();
      }
      if(pDescriptor instanceof SftpServiceDescriptor)
      {
         SftpServiceDescriptor descriptor = (SftpServiceDescriptor)pDescriptor;
         destination = new StringBuffer().append(descriptor.getHost()).append("").append(descriptor.getPort())
               .toString();
         args = new Object[] {
            destination
         };
         return new StringResource(context, ftpMessageKey, args).toString();
      }
      if(pDescriptor instanceof HttpServiceDescriptor)
         return new StringResource(context, httpMessageKey).toString();
      if(pDescriptor instanceof WebDavServiceDescriptor)
         return new StringResource(context, webDavMessageKey).toString();

      // Any descriptor type not tested above falls through to this generic message.
      return new StringResource(context, defaultMessageKey).toString();
   }

   private JTable table;

   private static final String name;

   private static final String description;

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x28;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      // Uses the same scheme of position-cycled XOR as the other classes, with its own five keys.
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x26 : i % 5 == 2 ? 0x3b : i % 5 == 1 ? 0x5d : i % 5 == 0 ? 0x69 : 0x28;
      return new String(chars).intern();
   }

   private static final String ftpMessageKey;

   private static final String unusedKey;

   private static final String defaultMessageKey;

   private static final String httpMessageKey;

   private static final String confirmTitle;

   private static final String deleteMessage = decode
         (toChars
               (""));
   private static final String webDavMessageKey;

   /**
    * Runs once when the class is initialized; each blank final static field must be assigned
    * exactly once, which the compiler enforces.
    */
   static
   {
      ftpMessageKey = decode
            (toChars
                  (""));
      unusedKey = decode
            (toChars
                  (""));

      description = decode
            (toChars
                  (""));

      defaultMessageKey = decode
            (toChars
                  (""));

      httpMessageKey = decode
            (toChars
                  (""));

      confirmTitle = decode
            (toChars
                  (""));

      name = decode
            (toChars
                  (""));

      webDavMessageKey = decode
            (toChars
                  (""));
   }
}
