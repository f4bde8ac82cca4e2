/*
 * Round-trips the save fields through the record store. Three saves alternate between two value
 * sets, then the fields are overwritten and loaded. The load must bring back the third save's
 * values. The "ww2" store must then hold exactly one record, so each save replaces the record
 * rather than adding another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest
{
    @Test
    public void everyFieldComesBackAsWrittenAndTheStoreKeepsOneRecord() throws Exception {
        Game.start();
        SaveLoadTest.fields(true, 7, 2, 2, 0, true);
        Game.call("saveRecord");
        SaveLoadTest.fields(false, 1, 0, 0, 5, false);
        Game.call("saveRecord");
        SaveLoadTest.fields(true, 7, 2, 2, 0, true);
        Game.call("saveRecord");
        // Every field switches to the other set so the load has real work to do: stage goes from 7
        // to 1 here and must read 7 again afterwards.
        SaveLoadTest.fields(false, 1, 0, 0, 5, false);
        Game.call("loadRecord");
        assertTrue(Game.flag("hasSave"));
        assertEquals(7, ((Byte)Game.get("stage")).intValue());
        assertEquals(2, ((Byte)Game.get("selectedIndex")).intValue());
        assertEquals(2, ((Byte)Game.get("weaponSlot")).intValue());
        assertEquals(0, ((Byte)Game.get("weaponType")).intValue());
        assertTrue(Game.flag("paid"));
        // Opened with create set to false, so this throws if the saves never made the store.
        final RecordStore store = RecordStore.openRecordStore("ww2", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
    
    /**
     * Writes the six save fields by name through Game.set; the int arguments are cast to byte, so
     * they must stay within -128 to 127.
     */
    private static void fields(final boolean hasSave, final int stage, final int ship, final int slot, final int weapon, final boolean paid) throws Exception {
        Game.set("hasSave", Boolean.valueOf(hasSave));
        Game.set("stage", Byte.valueOf((byte)stage));
        Game.set("selectedIndex", Byte.valueOf((byte)ship));
        Game.set("weaponSlot", Byte.valueOf((byte)slot));
        Game.set("weaponType", Byte.valueOf((byte)weapon));
        Game.set("paid", Boolean.valueOf(paid));
    }
}
