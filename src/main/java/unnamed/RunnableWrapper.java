/*
 * Tags a Runnable with an int. run calls target directly on the same thread, and kind plays no
 * part in it.
 */
package unnamed;

/**
 * Runs target on the thread that runs this wrapper; kind names the work for the executor.
 */
public final class RunnableWrapper implements Runnable {
   public final Runnable target;
   public final int kind;

   public RunnableWrapper(Runnable target, int kind) {
      this.target = target;
      this.kind = kind;
   }

   @Override
   public final void run() {
      target.run();
   }
}
