/*
 * Closes a resource on a finally path without hiding the exception that ended the block.
 */
package unnamed;

import java.io.Closeable;

public abstract class CloseUtils {
   /**
    * Closes after thrown ended the block; a failure to close is added to thrown as suppressed, so
    * the first failure is the one that propagates.
    */
   public static void closeFinally(Closeable closeable, Throwable thrown) {
      try {
         closeable.close();
      } catch (Throwable closeFailure) {
         // A null thrown would make this line throw NullPointerException, which would replace the
         // close failure.
         thrown.addSuppressed(closeFailure);
      }
   }
}
