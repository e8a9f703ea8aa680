package com.mitevan.dailylearn.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitevan.dailylearn.node.DictNode;
import com.mitevan.dailylearn.node.NodeType;
import com.mitevan.dailylearn.node.StringNode;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlistDictHandlerTest {

    private static DictNode parse(java.io.InputStream in) throws Exception {
        PlistParser p = new PlistParser();
        p.setHandler(new PlistDictHandler());
        p.parse(in);
        return (DictNode) ((PlistDictHandler) p.getHandler()).getPlist().getRootNode();
    }

    @Test
    public void buildsTheDictTreeOfAPlist() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>广东</key><string>GD</string>"
                + "<key>inner</key><dict><key>a</key><string>x &amp; y</string></dict>"
                + "<key>北京</key><string>BJ</string></dict></plist>";
        DictNode root = parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals(3, root.getChildren().size());
        assertEquals("GD", ((StringNode) root.getChildren().get("广东")).getText());
        assertEquals("BJ", ((StringNode) root.getChildren().get("北京")).getText());
        DictNode inner = (DictNode) root.getChildren().get("inner");
        assertEquals(NodeType.DICT, inner.getType());
        assertEquals("x & y", ((StringNode) inner.getChildren().get("a")).getText());
        assertNull(inner.getChildren().get("广东"));
    }

    @Test
    public void readsTheAppsLocationPlist() throws Exception {
        DictNode root = parse(RuntimeEnvironment.getApplication().getAssets().open("location.plist"));

        assertEquals("GD", ((StringNode) root.getChildren().get("广东")).getText());
        assertEquals("NMG", ((StringNode) root.getChildren().get("内蒙古")).getText());
    }
}
