// Stand-in for the crash reporter SDK's native-library loader, which no registry serves. NLog
// loads the reporter's native part (jni-nelo-crash) through it; that library is not on this
// machine, so the load throws UnsatisfiedLinkError, which NLog catches, and the native calls
// that follow are guarded by NLog in the same way.
package unnamed;

import android.content.Context;

public final class LibraryLoader {
  private LibraryLoader() {
  }

  public static void loadLibrary(Context context, String libraryName) {
    System.loadLibrary(libraryName);
  }
}
