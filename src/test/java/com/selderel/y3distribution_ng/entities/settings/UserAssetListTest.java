/*
 * Checks that a UserAssetList built from a JSON array finds an asset's number by its id and
 * returns null for an unknown id. It also checks that items can be read by index and that every
 * number is listed in array order.
 */
package com.selderel.y3distribution_ng.entities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

public class UserAssetListTest {
    @Test
    public void parsesAssetsAndLooksThemUpById() throws Exception {
        // The third element has no "id" and a null "number", which is the case the empty-string
        // assertions below cover.
        UserAssetList assets = new UserAssetList(new JSONArray("[{\"id\":\"7\",\"number\":\"0801\"},{\"id\":\"9\",\"number\":\"0802\"},{\"number\":null}]"));

        assertEquals("0802", assets.getUserAssetById("9"));
        assertNull(assets.getUserAssetById("8"));
        assertEquals("7", assets.getItem(0).getId());
        // A missing or null field becomes ""
        assertEquals("", assets.getUserAssetById(""));
        assertArrayEquals(new String[] {"0801", "0802", ""}, assets.getNumber());
    }
}
