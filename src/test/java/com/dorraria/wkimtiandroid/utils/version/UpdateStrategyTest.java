/*
 * Checks UpdateStrategy.getUpdateAction(server, local) and isNewVersion. Only the first three
 * dotted parts are compared, so the local "5.1.4.180928.9ae8be3" counts as 5.1.4. Equal versions
 * answer 0, a newer patch answers 2 and a newer minor or major answers 1. An older server version,
 * a server version with fewer than three parts, or a non-numeric part in either version answers 3.
 */
package com.dorraria.wkimtiandroid.utils.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateStrategyTest {

    @Test
    public void comparesTheFirstThreeParts() {
        UpdateStrategy strategy = new UpdateStrategy();
        // isNewVersion reflects the last getUpdateAction call: false after 0, true after 2.
        assertEquals(0, strategy.getUpdateAction("5.1.4", "5.1.4.180928.9ae8be3"));
        assertFalse(strategy.isNewVersion());
        assertEquals(2, strategy.getUpdateAction("5.1.5", "5.1.4.180928.9ae8be3"));
        assertTrue(strategy.isNewVersion());
        assertEquals(1, strategy.getUpdateAction("5.2.0", "5.1.4"));
        assertEquals(1, strategy.getUpdateAction("6.0.0", "5.1.4"));
        assertEquals(3, strategy.getUpdateAction("5.1.3", "5.1.4"));
        assertEquals(3, strategy.getUpdateAction("5.1", "5.1.4"));
    }

    @Test
    public void aNonNumericPartIsAnIllegalVersion() {
        UpdateStrategy strategy = new UpdateStrategy();
        assertEquals(3, strategy.getUpdateAction("5.a.0", "5.1.4"));
        assertEquals(3, strategy.getUpdateAction("5.1.5", "5.1.x"));
    }
}
