/*
 * Provides a per-installation identifier: a random UUID written once to a file named INSTALLATION
 * in the app's files directory, then read back and cached in a static field for later calls.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public abstract class InstallationIdProvider
{
  private static String cachedInstallationId;

  /**
   * Synchronized so concurrent first calls cannot both create the file; if writing or reading
   * throws, null is returned and the cache stays empty, so the next call tries again.
   */
  public synchronized static String getInstallationId(Context context)
  {
    String result;

    if (cachedInstallationId != null)
    {
      result = cachedInstallationId;
    }
    else
    {
      result = null;
      File installationFile = new File(context.getFilesDir(), "INSTALLATION");

      try
      {
        if (!installationFile.exists())
        {
          writeInstallationFile(installationFile);
        }

        cachedInstallationId = readInstallationFile(installationFile);
        result = cachedInstallationId;
      }
      catch (Exception e)
      {
        // no action right now
      }
    }

    return result;
  }

  private static String readInstallationFile(File installationFile) throws IOException
  {
    RandomAccessFile f = new RandomAccessFile(installationFile, "r");
    byte[] buffer = new byte[(int) f.length()];
    f.readFully(buffer);
    f.close();
    // Decodes with the platform default charset, the same one getBytes used when the file was
    // written.
    return new String(buffer);
  }

  private static void writeInstallationFile(File installationFile) throws IOException
  {
    FileOutputStream out = new FileOutputStream(installationFile);
    String id = UUID.randomUUID().toString();
    out.write(id.getBytes());
    out.close();
  }

}
