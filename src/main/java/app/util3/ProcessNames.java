/*
 * Finds the current process name by reading /proc/<pid>/cmdline and caches the result in a static
 * field; the pid is cached too.
 */
package app.util3;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessNames {
   public static String processName;
   public static int processId;

   public static String getProcessName() {
      // A failed read leaves processName null, so the next call tries again.
      if (processName == null) {
         int pid = processId;
         if (pid == 0) {
            pid = android.os.Process.myPid();
            processId = pid;
         }

         String name = null;
         if (pid > 0) {
            BufferedReader reader = null;
            try {
               String path = new StringBuilder(25).append("/proc/").append(pid).append("/cmdline").toString();
               // Disk reads are allowed only while the file is opened, and the earlier policy is
               // restored even if opening fails.
               StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();

               try {
                  reader = new BufferedReader(new FileReader(path));
               } finally {
                  StrictMode.setThreadPolicy(policy);
               }

               String line = reader.readLine();
               java.util.Objects.requireNonNull(line);
               // trim() removes NUL characters at the ends because they sort below a space. For an
               // empty file readLine gives null and requireNonNull throws.
               name = line.trim();
            } catch (IOException e) {
            } finally {
               if (reader != null) {
                  try {
                     reader.close();
                  } catch (IOException e) {
                  }
               }
            }
         }

         processName = name;
      }

      return processName;
   }
}
