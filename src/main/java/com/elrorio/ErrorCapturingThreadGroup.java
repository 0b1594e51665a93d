/*
 * Thread group that runs one transfer worker and turns a failure in any of its threads into a
 * TransferException for the caller. setWorker must be called before waitForWorker, which polls the
 * worker every 10 ms until it ends and then rethrows any recorded failure. uncaughtException
 * records the throwable and interrupts the whole group, so one failing thread stops the others.
 */
package com.elrorio;

public class ErrorCapturingThreadGroup
    extends ThreadGroup {
    TransferTask worker = null;
    /**
     * Written by uncaughtException on the failing thread and read by waitForWorker once the worker
     * has ended.
     */
    Throwable failure = null;
   
    private static final String groupName = decryptString(decodeChars(""));
   
    public ErrorCapturingThreadGroup() {
        super(groupName);
    }// end constructor
   
    public void setWorker(TransferTask TransferTask) {
        this.worker = TransferTask;
    }// end setWorker()
   
    public void waitForWorker() throws TransferException {
        // Read once before waiting: an interrupt of the waiting thread ends the wait only when
        // this is non-zero; otherwise polling goes on until the worker dies.
        int eventToggle = PathUtil.eventToggle;
        // Throws NullPointerException if setWorker was not called first.
        while (worker.isAlive()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                if (eventToggle != 0) {
                    break;
                }
            }
        }
       
        if (failure != null) {
            throw new TransferException(failure);
        }
    }// end waitForWorker()
   
    /**
     * Records the failure of a thread in this group and interrupts all threads of the group.
     *
     * @param thread thread failed
     * @param exception exception caught
     */
    public synchronized void uncaughtException(Thread thread, Throwable exception) {
        // A later failure replaces an earlier one; interrupting the group reaches the worker and
        // every other thread in it.
        failure = exception;
        interrupt();
    }// end uncaughtException()
   
    private static char[] decodeChars(String string)
     {
           char chars[] = string.toCharArray();
           if (chars.length == 1) { chars[0] ^= 38; }
           return chars;
    }
     
      private static String decryptString(char chars[])
      {
          int count = chars.length;
          
          // decrypt the char[]
          for (int i = 0; i < count; i++)
          {
              switch ((i % 5))
              {
                  case 0:
                      chars[i] ^= ((char)(98));
                      break;
                  case 1:
                      chars[i] ^= ((char)(81));
                      break;
                  case 2:
                      chars[i] ^= ((char)(69));
                      break;
                  case 3:
                      chars[i] ^= ((char)(56));
                      break;
                  default:
                      chars[i] ^= ((char)(38));
                      break;
              }
              
          }
          
          // return the String
          return new String(chars).intern();
      }
   
}// end ErrorCapturingThreadGroup
