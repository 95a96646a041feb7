/*
 * Checks the notification table behind LCMDBHelper. Inserts hand back row ids counting from 1, and
 * selectAll lists rows oldest first. Delete removes rows by id and returns how many went. Insert
 * rejects bad input without storing anything.
 */
package com.sydelix.lcm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydelix.lcm.sdk.push.NotificationBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LCMDBHelperTest {
    private LCMDBHelper db;

    @Before
    public void setUp() {
        db = new LCMDBHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesSelectsOldestFirstAndDeletesByIds() throws Exception {
        int first = db.insert(11, "hello", "{\"k\":1}");
        // Short sleeps keep the three insert times apart, so the order checked below cannot rest
        // on equal times.
        Thread.sleep(5);
        int second = db.insert(12, "world", "{}");
        Thread.sleep(5);
        int third = db.insert(13, "again", "{}");
        assertEquals(1, first);
        assertEquals(2, second);
        assertEquals(3, third);

        List<NotificationBean> all = db.selectAll();
        assertEquals(3, all.size());
        assertTrue(all.get(0).toString().contains("NOTIFICATION_ID:11, MESSAGE:hello, EXTRAS:{\"k\":1}"));
        assertTrue(all.get(2).toString().contains("MESSAGE:again"));

        // Row 99 does not exist, so deleting rows 1, 3 and 99 removes two; passing no ids removes
        // nothing.
        assertEquals(2, db.delete(first, third, 99));
        assertEquals(0, db.delete());
        all = db.selectAll();
        assertEquals(1, all.size());
        assertTrue(all.get(0).toString().startsWith("[ID:2, NOTIFICATION_ID:12"));
    }

    @Test
    public void insertRefusesANonPositiveIdOrEmptyTexts() {
        // The four cases are an id of 0, a negative id, an empty message and null extras.
        String[][] texts = {{"m", "e"}, {"m", "e"}, {"", "e"}, {"m", null}};
        int[] ids = {0, -1, 1, 1};
        for (int i = 0; i < ids.length; i++) {
            try {
                db.insert(ids[i], texts[i][0], texts[i][1]);
                fail("accepted case " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals(0, db.selectAll().size());
    }
}
