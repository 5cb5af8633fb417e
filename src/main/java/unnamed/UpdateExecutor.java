/*
 * One shared single-thread executor, so submitted tasks run one at a time in the order they were
 * submitted.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class UpdateExecutor {
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
