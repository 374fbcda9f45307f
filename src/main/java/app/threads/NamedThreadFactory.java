/*
 * Makes threads through the default Executors factory, wrapping each runnable in WrappedRunnable
 * and giving every thread one name: the given name joined with a fixed suffix from the string
 * table.
 */
package app.threads;

import strings.StringTable;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import text.SafeStrings;

public class NamedThreadFactory implements ThreadFactory {

   private final String threadName;
   private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
   private final int mode;

   public NamedThreadFactory(String name)
   {
      this(name, 0);
   }

   @Override
   public Thread newThread(Runnable runnable) {
      Thread thread = defaultFactory.newThread(new WrappedRunnable(runnable, 0));

      // Threads from one factory therefore all share one name.
      thread.setName(threadName);

      return thread;
   }

   private NamedThreadFactory(String name, int unused)
   {
      threadName = SafeStrings.concat(name, StringTable.get(3530));
      mode = 0;
   }
}
