package com.mitevan.lib_basic;

import com.mitevan.lib_basic.gson.GsonManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibBasicRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Flags {
        boolean a, b, c, d;
        Boolean e;
    }

    @Test
    public void compareVersionComparesNumberByNumber() {
        assertEquals(1, Utils.compareVersion("3.10.0", "3.9.2"));
        assertEquals(-1, Utils.compareVersion("3.2", "3.2.1"));
        assertEquals(0, Utils.compareVersion("3.2.0", "3.2"));
    }

    @Test
    public void gsonReadsBooleansFromBooleansNumbersAndStrings() {
        Flags f = GsonManager.getModel("{\"a\":true,\"b\":1,\"c\":\"true\",\"d\":0,\"e\":null}", Flags.class);
        assertTrue(f.a && f.b && f.c);
        assertFalse(f.d);
        assertNull(f.e);
    }

    @Test
    public void zipsAndUnzipsFiles() throws Exception {
        File src = tmp.newFolder("src");
        FileManager.writeFile(new File(src, "a.txt").getPath(), "答案一");
        FileManager.writeFile(new File(src, "b.txt").getPath(), "answer two");
        String zip = new File(tmp.getRoot(), "out.zip").getPath();

        assertEquals(zip, FileManager.saveFilesZip(src.getPath(), zip));
        File dest = tmp.newFolder("dest");
        // as InterviewModel calls it: (folder, zip file)
        FileManager.unzipFiles(dest.getPath(), zip);

        String[] names = dest.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(names));
        assertEquals("答案一", FileManager.readFile(new File(dest, "a.txt")).trim());
        assertNull(FileManager.ZipFiles(zip, new ArrayList<>(Arrays.asList(new File(src, "none").getPath()))));
    }
}
