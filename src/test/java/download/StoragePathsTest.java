/*
 * Checks StoragePaths. getPicDir returns and creates mt53_pic under the app's external files dir.
 * When a plain file already holds the name mt53_firm, getFirmwareDir returns the external files
 * dir itself.
 */
package download;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {
    @Test
    public void foldersUnderExternalFilesElseTheFilesDirItself() throws Exception {
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        assertEquals(new File(ext, "mt53_pic").getAbsolutePath(), StoragePaths.INSTANCE.getPicDir());
        assertTrue(new File(ext, "mt53_pic").isDirectory());
        assertTrue(new File(ext, "mt53_firm").createNewFile());  // a file in the way: no folder can be made
        assertEquals(ext.getAbsolutePath(), StoragePaths.INSTANCE.getFirmwareDir());
    }
}
